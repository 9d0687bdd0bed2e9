/*
 * Read-only once built: Gson writes both fields from the keys templateName and message, and a
 * template missing either key returns null from that getter.
 */
package com.cyroria.alertbox.SMS.TextSMS.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved text template: its name and its message.
 */
public class TemplateList {
    @SerializedName("templateName")
    @Expose
    private String templateName;
    @SerializedName("message")
    @Expose
    private String message;

    public String getTemplateName() {
        return templateName;
    }

    public String getMessage() {
        return message;
    }
}
