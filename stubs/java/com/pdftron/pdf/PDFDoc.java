/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFDoc {

    private final PDDocument document;

    public PDFDoc(InputStream stream) throws PDFNetException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            document = Loader.loadPDF(bytes.toByteArray());
        } catch (IOException e) {
            throw new PDFNetException("Not a PDF document", e);
        }
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    /**
     * The page with this number, from 1.
     */
    public Page getPage(int pageNumber) {
        PDRectangle box = document.getPage(pageNumber - 1).getMediaBox();
        return new Page(box.getWidth(), box.getHeight());
    }

    /**
     * The text of the page with this number, from 1.
     */
    public synchronized String getPageText(int pageNumber) {
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(pageNumber);
            stripper.setEndPage(pageNumber);
            return stripper.getText(document);
        } catch (IOException e) {
            return "";
        }
    }
}
