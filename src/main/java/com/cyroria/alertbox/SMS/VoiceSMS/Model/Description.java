package com.cyroria.alertbox.SMS.VoiceSMS.Model;

/**
 * Model chosen when the "description" field is a JSON object.
 */
public class Description extends VoiceSmsResponseModel {
}
