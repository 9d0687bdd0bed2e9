package com.cyroria.alertbox.SMS.TextSMS.Model;

/**
 * Created by SMSPresenter; it holds nothing yet.
 */
public class SMSModel {
}
