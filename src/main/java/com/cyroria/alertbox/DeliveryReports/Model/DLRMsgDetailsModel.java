/*
 * Holds one delivery-report row for a single message: a message id, a phone number and a delivery
 * status, all kept as raw text fields split out of a server response.
 */
package com.cyroria.alertbox.DeliveryReports.Model;

public class DLRMsgDetailsModel {

    String msgId;
    String phnumber;
    String deliveredStatus;

    //getters and setters

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPhnumber() {
        return phnumber;
    }

    public void setPhnumber(String phnumber) {
        this.phnumber = phnumber;
    }

    public String getDeliveredStatus() {
        return deliveredStatus;
    }

    public void setDeliveredStatus(String deliveredStatus) {
        this.deliveredStatus = deliveredStatus;
    }

}
