/*
 * Mutable record of one track, filled field by field through setters; implementing Serializable
 * lets the object be put into an Intent as one extra, which needs every field to be serializable,
 * as the Strings and primitives here are.
 */
package com.cyroria.alertbox.DeliveryReports.Model;

import java.io.Serializable;

/**
 * One text track built by DLRPresenter.fetchTrackId from thirteen "-----" separated fields, in
 * field order here. It travels to DLRMsgDetails as an Intent extra.
 */
public class DLRModel implements Serializable {
    String trackid;
    String msg;
    /**
     * A long rather than an int, so its setter takes the full 64-bit value; values past int range
     * are kept as given.
     */
    long timestamp;
    String senderId;
    String route;
    /**
     * The counts and schedule are plain ints, defaulting to 0 when their setter is never called.
     */
    int totalCount;
    int dndCount;
    int sentCount;
    int schedule;
    String ipAddr;
    String msgType;
    /**
     * Sender IP, message type and send date are stored as the strings given, with no parsing or
     * format check.
     */
    String dateofSmsSent;
    int msgcount;


    //getters and setters

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setDndCount(int dndCount) {
        this.dndCount = dndCount;
    }

    public int getSentCount() {
        return sentCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setDateofSmsSent(String dateofSmsSent) {
        this.dateofSmsSent = dateofSmsSent;
    }

    public int getMsgcount() {
        return msgcount;
    }

    public void setMsgcount(int msgcount) {
        this.msgcount = msgcount;
    }

}
