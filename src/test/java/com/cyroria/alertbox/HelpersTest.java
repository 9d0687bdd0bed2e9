/*
 * Checks two helpers apart from any screen. The Smslimit input filter is tested by editing a real
 * EditText and reading back what the field kept. UserResponseDeserialiser is tested by parsing
 * three JSON replies through Gson and checking which model class each one yields.
 */
package com.cyroria.alertbox;

import android.text.InputFilter;
import android.widget.EditText;

import com.cyroria.alertbox.SMS.VoiceSMS.Model.Description;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.DescriptionString;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.VoiceSmsResponseModel;
import com.cyroria.alertbox.SMS.VoiceSMS.Presenter.UserResponseDeserialiser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Smslimit input filter and UserResponseDeserialiser. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Typing into a field with the filter keeps values in range and drops the rest, either bound order. */
    @Test
    public void smslimitKeepsTypedValuesInRange() {
        // The second filter gets its bounds as strings with the high one first. The same edits run
        // through both filters must leave the same text.
        for (Smslimit limit : new Smslimit[]{new Smslimit(1, 160), new Smslimit("160", "1")}) {
            EditText field = new EditText(RuntimeEnvironment.getApplication());
            field.setFilters(new InputFilter[]{limit});
            // Each edit is judged by the whole text it would leave. A lone "0" parses below the
            // lower bound of 1, so it is dropped and the field stays empty.
            field.append("0");                 // 0 is below 1
            assertEquals("", field.getText().toString());
            field.append("1");
            field.append("6");
            field.append("0");                 // 160, the upper bound
            assertEquals("160", field.getText().toString());
            field.append("5");                 // 1605 is above 160
            assertEquals("160", field.getText().toString());
            // Replacing characters 1 to 3 of "160" with "5" leaves "15", which is inside 1..160.
            // This shows that the result of a replacement is checked, not only the typed text.
            field.getText().replace(1, 3, "5"); // "60" selected and replaced: 15
            assertEquals("15", field.getText().toString());
            field.getText().insert(1, "9");    // 195 is above 160
            assertEquals("15", field.getText().toString());
            // "15" becomes "60", which is in range. Then inserting "1" at the front gives exactly
            // 160, which is accepted, so the upper bound is inclusive.
            field.getText().replace(0, 2, "60");
            field.getText().insert(0, "1");    // 160 once the digit goes in front
            assertEquals("160", field.getText().toString());
            // Clearing the field to empty is allowed, even though an empty text is no number.
            field.getText().clear();
            assertEquals("", field.getText().toString());
        }
    }

    @Test
    public void deserialiserPicksModelByDescriptionType() {
        // The deserialiser is registered for VoiceSmsResponseModel, so Gson hands it every parse
        // of that type.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(VoiceSmsResponseModel.class, new UserResponseDeserialiser()).create();
        // When description is a JSON object, the result is a Description.
        assertTrue(gson.fromJson("{\"status\":\"success\",\"description\":{\"id\":\"7\"}}",
                VoiceSmsResponseModel.class) instanceof Description);
        assertTrue(gson.fromJson("{\"status\":\"failed\",\"description\":\"no balance\"}",
                VoiceSmsResponseModel.class) instanceof DescriptionString);
        // With no description at all, the reply still becomes a DescriptionString, the same as a
        // reply whose description is a string.
        assertTrue(gson.fromJson("{\"status\":\"failed\"}", VoiceSmsResponseModel.class) instanceof DescriptionString);
    }
}
