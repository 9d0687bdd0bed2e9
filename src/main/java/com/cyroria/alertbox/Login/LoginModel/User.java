package com.cyroria.alertbox.Login.LoginModel;

/**
 * The credentials typed on the login screen.
 */
public class User {

    /**
     * Only setters are declared, so these values are read only by code in this package, through
     * the fields.
     */
    String username;
    String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
