package com.branelor.modules.scphotoprintingservice;

/**
 * The settings of a photo-printing page.
 */
public interface ContentProvider {
    float getPrice();

    String getDescription();

    String getConfirmationMessage();

    int getMinImages();

    int getMaxImages();
}
