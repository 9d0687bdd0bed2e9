/*
 * Plain mutable holder for six profile strings, each read and written through its own getter and
 * setter with no checks, so any field stays null until its setter runs.
 */
package com.cyroria.alertbox.Account.UpdateUserInfo.Model;

/**
 * The profile fields of the "first-last-email-phone-city-country" reply.
 */
public class updateUserInfoModel {

    /**
     * Package-private fields, so classes in this package may also read or assign them directly,
     * bypassing the accessors.
     */
    String firstname, lastname, emailAddress, phoneNumber, city, country;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
