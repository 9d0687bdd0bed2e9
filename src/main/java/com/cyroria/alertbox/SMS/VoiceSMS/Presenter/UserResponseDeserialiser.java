/*
 * Gson deserializer that picks the VoiceSmsResponseModel subtype from the shape of the
 * "description" member: a JSON object yields Description, and anything else, including a missing
 * member, yields DescriptionString.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.Presenter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.Description;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.DescriptionString;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.VoiceSmsResponseModel;

import java.lang.reflect.Type;

public class UserResponseDeserialiser implements JsonDeserializer<VoiceSmsResponseModel> {
    @Override
    public VoiceSmsResponseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // pick the model depending on whether "description" is an object or a plain value
        JsonObject jsonObject = (JsonObject) json;

        // A new plain Gson parses the chosen type, so this deserializer is not called again for
        // it; json must be a JSON object, or the cast above throws.
        if (jsonObject.get("description") instanceof JsonObject) {

            return new Gson().fromJson(json, Description.class);
        } else {
            return new Gson().fromJson(json, DescriptionString.class);
        }
    }
}
