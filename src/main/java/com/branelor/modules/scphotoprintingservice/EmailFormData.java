/*
 * Holds the order form's values (name, email, phone, address and message) as plain strings with
 * getters and setters. Each starts as an empty string, so a getter returns null only if its setter
 * was given null.
 */
package com.branelor.modules.scphotoprintingservice;

/**
 * The order form; every field starts empty.
 */
public class EmailFormData {

    private String name = "";
    private String email = "";
    private String phone = "";
    private String address = "";
    private String message = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
