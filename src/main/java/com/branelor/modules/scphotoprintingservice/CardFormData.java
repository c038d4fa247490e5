/*
 * Holds the card payment form's values as plain mutable fields with getters and setters: price,
 * card number, code, expiry month and year, and the holder's first and last name. The strings
 * start empty, so their getters return null only if a setter was given null.
 */
package com.branelor.modules.scphotoprintingservice;

/**
 * The payment form; every field starts empty.
 */
public class CardFormData {

    /**
     * No initial value, so it reads 0 until setPrice is called.
     */
    private float price;
    private String cardNumber = "";
    private String cardCode = "";
    private String cardExpMonth = "";
    private String cardExpYear = "";
    private String firstName = "";
    private String lastName = "";

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardExpMonth() {
        return cardExpMonth;
    }

    public void setCardExpMonth(String cardExpMonth) {
        this.cardExpMonth = cardExpMonth;
    }

    public String getCardExpYear() {
        return cardExpYear;
    }

    public void setCardExpYear(String cardExpYear) {
        this.cardExpYear = cardExpYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
