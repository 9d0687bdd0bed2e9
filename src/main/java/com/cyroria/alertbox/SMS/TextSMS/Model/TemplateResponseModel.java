/*
 * Gson maps status, description and the templateList array by key, building one TemplateList per
 * element; if the reply carries no templateList key, getTemplateList returns null rather than an
 * empty array.
 */
package com.cyroria.alertbox.SMS.TextSMS.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the template list reply.
 */
public class TemplateResponseModel {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("templateList")
    @Expose
    private TemplateList[] templateList;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public TemplateList[] getTemplateList() {
        return templateList;
    }
}
