/*
 * Gson fills the private fields by JSON key through reflection; there are no setters, and a key
 * absent from the reply leaves its field null.
 */
package com.cyroria.alertbox.Login.LoginModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the forgot-password reply.
 */
public class forgotPasswordModel {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("description")
    @Expose
    private String description;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
