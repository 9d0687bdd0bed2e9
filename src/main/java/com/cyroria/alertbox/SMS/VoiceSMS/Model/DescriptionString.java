/*
 * Response model for when the "description" member is a plain value rather than an object.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.Model;

public class DescriptionString extends VoiceSmsResponseModel {
}
