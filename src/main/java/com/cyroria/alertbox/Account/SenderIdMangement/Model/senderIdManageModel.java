/*
 * Holds one sender ID entry built by the sender ID presenter: its name and its status, both plain
 * strings that stay null until set.
 */
package com.cyroria.alertbox.Account.SenderIdMangement.Model;

public class senderIdManageModel {

    String senderIdname,status;

    public String getSenderIdname() {
        return senderIdname;
    }

    public void setSenderIdname(String senderIdname) {
        this.senderIdname = senderIdname;
    }



    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
