package com.cyroria.alertbox.SMS.VoiceSMS.Model;

/**
 * Base type of a voice SMS reply; UserResponseDeserialiser picks the subclass.
 */
public class VoiceSmsResponseModel {
}
