/*
 * Carries one voice broadcast summary row, filled field by field from a delimited server record
 * and handed to the view inside an array; it implements Serializable, so a row can go through Java
 * serialization.
 */
package com.cyroria.alertbox.DeliveryReports.Model;

import java.io.Serializable;

/**
 * The field order below mirrors positions 0 to 10, which DLRPresenter.fetchVoiceTrackId reads from
 * each record; a field the record lacks keeps its Java default, null for text and 0 for numbers.
 */
public class DLRVoiceModel implements Serializable {
    String trackId;
    String voicefile;
    /**
     * Parsed with Long.parseLong from record position 2, so it holds whatever integer the server
     * sent, with no unit conversion here.
     */
    long sentTime;
    int totalcount;
    int dndcount;
    int totalsentcount;
    int isScheduled;
    String ipAddress;
    String dateVoiceSMSSent;
    int voicecount;
    String filename;


    //getters and setters

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getVoicefile() {
        return voicefile;
    }

    public void setVoicefile(String voicefile) {
        this.voicefile = voicefile;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public int getDndcount() {
        return dndcount;
    }

    public void setDndcount(int dndcount) {
        this.dndcount = dndcount;
    }

    public int getTotalsentcount() {
        return totalsentcount;
    }

    public void setTotalsentcount(int totalsentcount) {
        this.totalsentcount = totalsentcount;
    }

    public int getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(int isScheduled) {
        this.isScheduled = isScheduled;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDateVoiceSMSSent() {
        return dateVoiceSMSSent;
    }

    public void setDateVoiceSMSSent(String dateVoiceSMSSent) {
        this.dateVoiceSMSSent = dateVoiceSMSSent;
    }

    public int getVoicecount() {
        return voicecount;
    }

    public void setVoicecount(int voicecount) {
        this.voicecount = voicecount;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
