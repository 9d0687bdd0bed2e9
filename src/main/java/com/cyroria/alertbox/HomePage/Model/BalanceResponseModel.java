/*
 * Plain holder of three strings with a getter and setter each; balance and validity stay text as
 * received, so no number or date parsing happens here.
 */
package com.cyroria.alertbox.HomePage.Model;

/**
 * One "route-balance-validity" entry of the balance reply.
 */
public class BalanceResponseModel {

    String route;
    String balance;
    String validity;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
