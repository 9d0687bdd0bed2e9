/*
 * Gson sets both fields by their JSON keys through reflection; only getters are exposed, and a
 * missing key leaves the matching field null.
 */
package com.cyroria.alertbox.SMS.TextSMS.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the reply to adding a template.
 */
public class AddTemplateResponseModel {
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
