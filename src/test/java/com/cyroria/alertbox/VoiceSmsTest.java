/*
 * Runs the voice tab of HomeActivity under Robolectric against a GatewayStandIn account and
 * checks, by the dialog messages and by the voice tracks the gateway records, sending voice SMS
 * now or scheduled, saving voice templates from an MP3 URL, text to voice, the recorder, and the
 * send-time checks. Each test opens the tab in openVoiceTab, drives widgets through helpers that
 * capture the latest dialog before a tap, and waits for a newer one. settle() must run after any
 * tap that calls the gateway, because replies arrive on OkHttp threads and reach the screen only
 * once the main looper is idled.
 */
package com.cyroria.alertbox;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.SMS.VoiceSMS.TextToVoice.View.TextToVoice;
import com.cyroria.alertbox.SMS.VoiceSMS.View.SendVoiceSMSFragment;
import com.cyroria.alertbox.SMS.VoiceSMS.VoiceRecorder.View.VoiceRecorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import gateway.GatewayStandIn;
import okhttp3.OkHttpClient;

import static com.cyroria.alertbox.AppTestSupport.messageOf;
import static com.cyroria.alertbox.AppTestSupport.waitFor;
import static com.cyroria.alertbox.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice SMS, voice templates, text to voice and the recorder, through the voice tab. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSmsTest {

    private GatewayStandIn gateway;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private SendVoiceSMSFragment voiceScreen;
    private View root;
    /**
     * Holds at most one local MP3 server; serveMp3 stops the previous one before replacing it, and
     * stopMp3Server stops the last.
     */
    private HttpServer mp3Server;

    /**
     * Signs the account in before the activity is built, then taps the voice tab and settles so
     * the group and template spinners are filled before any test reads them.
     */
    @Before
    public void openVoiceTab() throws Exception {
        gateway = AppTestSupport.gateway();
        AppTestSupport.signedIn("demo", "k3y4demo");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.navigation_voice).performClick();
        settle();
        // The voice screen is read from the container only after settling, since the tab switch is
        // applied on the main looper.
        voiceScreen = (SendVoiceSMSFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        root = voiceScreen.requireView();
    }

    @After
    public void stopMp3Server() {
        if (mp3Server != null) {
            mp3Server.stop(0);
        }
    }

    // ------------------------------------------------------------------ voice SMS, now and scheduled

    @Test
    public void voiceSmsNowToTypedNumberWithSeededTemplate() {
        int before = voiceTracks();
        typeNumber("9876512345");
        chooseTemplate("offer ");
        // The next voice upload is made to fail, so the first send must show the app's generic API
        // error and the second send retries the same inputs.
        gateway.failNext("voice/voice_upload.php");
        assertEquals(apiError(), send());

        assertEquals("Voice SMS has been sent successfully", send());
        GatewayStandIn.Track t = newTrack(before);
        // The entry shown as "offer " carries voice id 102, the part after its last dash as
        // voiceTemplateNamesSplitAtLastDash shows.
        assertEquals("102", t.voiceId);
        assertEquals(Arrays.asList("9876512345"), t.numbers);
        assertFalse(t.scheduled);
        AppTestSupport.assertNoAppThreads(SendVoiceSMSFragment.class);
    }

    @Test
    public void voiceSmsNowToGroup() {
        int before = voiceTracks();
        chooseGroup("Team-1");
        chooseTemplate("welcome ");
        gateway.failNext("aios/groupvoiceapi.php");
        assertEquals(apiError(), send());

        assertEquals("Voice Call Processed Successfully", send());
        GatewayStandIn.Track t = newTrack(before);
        // The group entry "Team-1" reaches the gateway as "Team", without its dash suffix.
        assertEquals("Team", t.group);
        assertEquals("101", t.voiceId);
    }

    @Test
    public void scheduledVoiceSmsToNumberAndToGroup() {
        int before = voiceTracks();
        typeNumber("9876512346");
        chooseTemplate("welcome ");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The month is zero-based in Calendar, hence +1, and no field is zero-padded, so 10:05 is
        // written "10-5".
        String shtime = day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
                + day.get(Calendar.YEAR) + "-10-5";
        // Ticking the box opens a date picker at once; its time picker is opened separately by
        // tapping the time field.
        root.findViewById(R.id.scheduleVoiceSmsCheckBox).performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        root.findViewById(R.id.timePickerVoiceSms).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        gateway.failNext("voice/voice_upload.php");
        assertEquals(apiError(), send());

        // The message may carry surrounding whitespace, so it is trimmed before comparing.
        assertEquals("Voice SMS scheduled successfully", send().trim());
        GatewayStandIn.Track toNumber = newTrack(before);
        assertEquals(Arrays.asList("9876512346"), toNumber.numbers);
        assertEquals(shtime, toNumber.shtime);

        chooseGroup("Friends-2");
        gateway.failNext("aios/groupvoiceapi.php");
        assertEquals(apiError(), send());
        assertEquals("Voice SMS scheduled successfully", send().trim());
        // before + 1 selects the second voice track added in this test, the group send that
        // follows the number send.
        GatewayStandIn.Track toGroup = newTrack(before + 1);
        assertEquals("Friends", toGroup.group);
        assertEquals("101", toGroup.voiceId);
        assertEquals(shtime, toGroup.shtime);
    }

    // ------------------------------------------------------------------ voice templates

    @Test
    public void savesVoiceTemplateFromMp3UrlAndReloadsTheList() throws Exception {
        String name = unique("tune");
        // The server answers any path, so the unique name in the URL only makes the saved template
        // recognisable.
        String url = serveMp3(2000) + "/" + name + ".mp3";
        gateway.failNext("voice/voice_id_generate.php");
        assertEquals(apiError(), saveTemplate(url, name));

        assertEquals("MP3 has been Saved Successfully", saveTemplate(url, name));
        settle();
        assertTrue(templatesAtGateway().contains(name));
        // Template entries are shown with a trailing space after the name.
        assertTrue(spinnerEntries(R.id.spinnervoicetemplate).contains(name + " "));
    }

    @Test
    public void voiceTemplateRefusals() throws Exception {
        // 2,500,000 bytes is over the limit whether 2MB means 2,000,000 or 2,097,152 bytes.
        String base = serveMp3(2_500_000);
        String noName = unique("noname");
        assertEquals("Filename cannot be empty", saveTemplate(base + "/" + noName + ".mp3", ""));

        String big = unique("big");
        assertEquals("File Size has Exceeded 2MB Limit", saveTemplate(base + "/" + big + ".mp3", big));

        String wav = unique("wav");
        // The body is served as audio/mpeg like the others; only the .wav suffix of the URL
        // differs.
        assertEquals("OnlyMP3 Files are Supported", saveTemplate(serveMp3(2000) + "/" + wav + ".wav", wav));
        settle();
        String atGateway = templatesAtGateway();
        // Only the oversized and .wav names are checked here; the nameless request has no name to
        // look for.
        assertFalse(atGateway.contains(big));
        assertFalse(atGateway.contains(wav));
    }

    // ------------------------------------------------------------------ text to voice

    @Test
    public void textToVoiceInEnglishMakesATemplate() throws Exception {
        TextToVoice screen = openTextToVoice();
        String name = unique("spoken");
        gateway.failNext("aios/text_voice.php");
        // The Devanagari text passes the app's checks and reaches the conversion endpoint, which
        // is why the forced failure shows the API error rather than a refusal.
        assertEquals(apiError(), convert(screen, R.id.hindiRadioButton, "नमस्ते दुनिया", name));
        gateway.failNext("aios/text_voice.php");
        assertEquals(apiError(), convert(screen, R.id.englishRadioButton, "Hello from the voice tab", name));
        String reply = convert(screen, R.id.englishRadioButton, "Hello from the voice tab", name);
        // The reply is passed as the assertion message so a failure shows what the gateway
        // answered.
        assertTrue(reply, reply.contains("success") && reply.contains(name));
        assertTrue(templatesAtGateway().contains(name));
        AppTestSupport.assertNoAppThreads(TextToVoice.class);

        // Pausing and resuming the home screen reloads the voice templates, so the new name
        // appears in the spinner without reopening the tab.
        controller.pause().resume();
        waitFor(() -> spinnerEntries(R.id.spinnervoicetemplate).contains(name + " "));
    }

    @Test
    public void textToVoiceRefusesWrongTextBeforeAnyRequest() throws Exception {
        TextToVoice screen = openTextToVoice();
        String digits = unique("digits"), punct = unique("punct"), mixed = unique("mixed"), none = unique("none");
        // The digit in "Room 5" and the comma in "Hello, world" are both refused with the same
        // message.
        assertEquals("No special characters allowed.", convert(screen, R.id.englishRadioButton, "Room 5", digits));
        assertEquals("No special characters allowed.", convert(screen, R.id.englishRadioButton, "Hello, world", punct));
        assertEquals("The text has to be in Hindi to be converted to voice",
                convert(screen, R.id.hindiRadioButton, "नमस्ते hello", mixed));

        // A fresh screen is opened because the earlier one still has English selected; passing 0
        // to convert leaves both language buttons untouched.
        TextToVoice fresh = openTextToVoice();
        assertEquals("Please select a language", convert(fresh, 0, "Hello world", none));
        settle();
        String atGateway = templatesAtGateway();
        // Each refused name is checked at the gateway, proving no request went out for it.
        for (String name : new String[]{digits, punct, mixed, none}) {
            assertFalse(name, atGateway.contains(name));
        }
    }

    // ------------------------------------------------------------------ voice recorder

    @Test
    public void recorderOpensOnceMicrophoneGrantedAndRecordsToNamedFile() throws Exception {
        root.findViewById(R.id.voiceRecorderBtn).performClick();
        idle();
        ShadowActivity shadowHome = shadowOf(home);
        // Robolectric records the request without showing a prompt, so the test must deliver the
        // result itself.
        ShadowActivity.PermissionsRequest asked = shadowHome.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // Robolectric records the permission request as a started activity with this action; the
        // null check after it shows the recorder was not opened before the grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowHome.getNextStartedActivity().getAction());
        assertNull(shadowHome.peekNextStartedActivity());

        // The grant is set on the application and the result handed to the activity, matching what
        // a user accepting the prompt would cause.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent opened = shadowHome.getNextStartedActivity();
        assertEquals(VoiceRecorder.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records started activities, so the recorder is built from the recorded
        // intent.
        VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class, opened).setup().get();
        Button record = recorder.findViewById(R.id.recordVoiceBtn);
        record.performClick();
        // With no file name the tap shows a dialog and the button keeps its "Record" label, so no
        // recording started.
        assertEquals("Filename field cannot be empty", messageOf(waitForDialog(null)));
        assertEquals("Record", record.getText().toString());

        ((EditText) recorder.findViewById(R.id.filenameVoiceRecorder)).setText("greeting");
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        // The recorder is private, so reflection fetches it to reach its Robolectric shadow.
        Field field = VoiceRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) field.get(recorder));
        // The typed name gets ".m4a" appended and the file goes in the app's internal files
        // directory.
        File expected = new File(recorder.getFilesDir(), "greeting.m4a");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(expected.getAbsolutePath(), mic.getOutputPath());

        // The empty-name dialog is still the latest, so it is captured to make waitForDialog wait
        // for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        record.performClick();
        assertEquals("Recording saved as greeting.m4a", messageOf(waitForDialog(before)));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertEquals("Record", record.getText().toString());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void voiceTemplateNamesSplitAtLastDash() {
        int before = voiceTracks();
        // Names are split at the last dash: "Welcome-msg-101" gives the entry "Welcome-msg " and
        // voice id 101, so a dash inside a name survives.
        voiceScreen.loadingVoicetemplates(new String[]{"Welcome-msg-101", "offer-102"});
        assertEquals(Arrays.asList("Welcome-msg ", "offer "), spinnerEntries(R.id.spinnervoicetemplate));

        typeNumber("9876512347");
        chooseTemplate("Welcome-msg ");
        assertEquals("Voice SMS has been sent successfully", send());
        assertEquals("101", newTrack(before).voiceId);
    }

    @Test
    public void sendChecksRefuseMissingRecipientsAndTemplate() {
        int before = voiceTracks();
        // With no recipient source chosen this message comes first; it is trimmed because it may
        // carry extra whitespace.
        assertEquals("Please select either from contacts/CSV file/groups/ manual entry", send().trim());

        // Choosing manual entry without typing a number moves the check on to the missing
        // recipient.
        root.findViewById(R.id.numberManualEntryVoice).performClick();
        assertEquals("Please select atleast one recipient number", send());

        ((EditText) root.findViewById(R.id.textphonenum)).setText("9876512348");
        assertEquals("Please choose a voice template", send());
        settle();
        // None of the three refused sends added a voice track at the gateway.
        assertEquals(before, voiceTracks());
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // Runs every task already posted to the main looper, delivering UI callbacks and replies
        // that have arrived.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until no gateway call is in flight and every reply has reached the screen. */
    private static void settle() {
        // The Retrofit client's call factory is cast to OkHttpClient to reach its dispatcher; any
        // other factory would throw here.
        OkHttpClient client = (OkHttpClient) APIClient.getClient().callFactory();
        do {
            waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
            // Idling can deliver a reply whose handler starts another call, so the loop repeats
            // until the dispatcher is still empty after idling.
            idle();
        } while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0);
    }

    private static String apiError() {
        // The expected text is read from the app's own resources, so the tests follow any change
        // to the string.
        return RuntimeEnvironment.getApplication().getString(R.string.ApiFailedError);
    }

    private static String unique(String prefix) {
        // A base-36 nanoTime suffix keeps each name distinct from templates already at the
        // gateway.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private int voiceTracks() {
        int n = 0;
        for (GatewayStandIn.Track t : gateway.tracks("demo")) {
            // The gateway also records tracks that are not voice, so only voice ones are counted.
            n += t.voice ? 1 : 0;
        }
        return n;
    }

    /** The voice track after the first {@code before} ones; fails when there is none. */
    private GatewayStandIn.Track newTrack(int before) {
        int n = 0;
        for (GatewayStandIn.Track t : gateway.tracks("demo")) {
            // n++ runs only for voice tracks because of the short-circuit, so before = 2 returns
            // the third voice track.
            if (t.voice && n++ == before) {
                return t;
            }
        }
        throw new AssertionError("the gateway holds no new voice track");
    }

    private void typeNumber(String number) {
        root.findViewById(R.id.numberManualEntryVoice).performClick();
        ((EditText) root.findViewById(R.id.textphonenum)).setText(number);
    }

    private void chooseGroup(String entry) {
        root.findViewById(R.id.group).performClick();
        select(R.id.group_spinner, entry);
    }

    private void chooseTemplate(String entry) {
        root.findViewById(R.id.radiovoicetemplate).performClick();
        select(R.id.spinnervoicetemplate, entry);
    }

    private void select(int spinnerId, String entry) {
        // Settling first lets a pending group or template fetch finish before the spinner is read.
        settle();
        Spinner spinner = root.findViewById(spinnerId);
        waitFor(() -> spinnerEntries(spinnerId).contains(entry));
        // Selection is by the entry's index in the current adapter; the idle after it delivers the
        // selection callback.
        spinner.setSelection(spinnerEntries(spinnerId).indexOf(entry));
        idle();
    }

    private List<String> spinnerEntries(int spinnerId) {
        Spinner spinner = root.findViewById(spinnerId);
        // A spinner with no adapter yet yields an empty list instead of failing.
        String[] out = new String[spinner.getAdapter() == null ? 0 : spinner.getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(spinner.getItemAtPosition(i));
        }
        return Arrays.asList(out);
    }

    /** Taps send and returns the message of the dialog that follows. */
    private String send() {
        // The dialog current before the tap is kept so waitForDialog returns only one shown after
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.sendsms).performClick();
        return messageOf(waitForDialog(before));
    }

    private String saveTemplate(String url, String name) {
        // Tapping the add button is assumed to show the URL and file name fields on the same view
        // tree.
        root.findViewById(R.id.addVoicetemplate).performClick();
        ((EditText) root.findViewById(R.id.Url)).setText(url);
        ((EditText) root.findViewById(R.id.filename)).setText(name);
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.btnSave).performClick();
        return messageOf(waitForDialog(before));
    }

    /** Serves any path on 127.0.0.1 as an MP3 of the given size; returns "http://127.0.0.1:port". */
    private String serveMp3(int size) throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The length is set before writing, so the client sees the declared size in the
            // response headers.
            exchange.sendResponseHeaders(200, size);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[size]);
            } catch (Exception ignored) {
                // the app reads only the length
            }
        });
        // Daemon threads keep the server's handlers from holding the JVM open after the tests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mp3-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        // The new server starts before the old one stops, and only the latest is kept for
        // stopMp3Server.
        if (mp3Server != null) {
            mp3Server.stop(0);
        }
        mp3Server = server;
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String templatesAtGateway() throws Exception {
        // Reads the account's saved templates straight from the gateway over HTTP, bypassing the
        // app.
        URL url = new URL(gateway.baseUrl() + "aios/fetchvoicetemp.php?username=demo&api_password=k3y4demo");
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body returns an empty
            // string.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    private TextToVoice openTextToVoice() {
        root.findViewById(R.id.texttoVoiceRadioButton).performClick();
        // The radio button starts the screen as an activity, which Robolectric only records.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TextToVoice.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TextToVoice.class, opened).setup().get();
    }

    /** Picks the language (0 = none), types text and file name, taps convert; returns the dialog's message. */
    private String convert(TextToVoice screen, int languageId, String text, String name) {
        // A languageId of 0 skips the language tap, testing the no-language refusal.
        if (languageId != 0) {
            screen.findViewById(languageId).performClick();
        }
        ((EditText) screen.findViewById(R.id.messageTextToVoice)).setText(text);
        ((EditText) screen.findViewById(R.id.filenameTextToVoice)).setText(name);
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.uploadTxtToVoiceBtn).performClick();
        return messageOf(waitForDialog(before));
    }
}
