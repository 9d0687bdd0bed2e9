/*
 * Gson target for the public IP lookup's JSON reply: each @SerializedName key maps onto one String
 * field, which lets keys that are not valid Java names, such as "Pro!" and "reject-fascism", bind.
 * RegisterNewUserPresenter.getPublicIpAddress reads the "ip" value through getIpAddress.
 */
package com.cyroria.alertbox.Login.LoginModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JSONIPModel {
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("Pro!")
    @Expose
    private String pro;
    @SerializedName("reject-fascism")
    @Expose
    private String rejectFacism;
    @SerializedName("ip")
    @Expose
    private String ipAddress;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getRejectFacism() {
        return rejectFacism;
    }

    public void setRejectFacism(String rejectFacism) {
        this.rejectFacism = rejectFacism;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
