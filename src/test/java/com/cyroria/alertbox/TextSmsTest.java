/*
 * Drives the text SMS screen in HomeActivity under Robolectric and checks what reaches
 * GatewayStandIn: tracks per account for jobs, and the outbox for single texts. Each test starts
 * from the setup, which registers an in-test contacts provider, grants contact access and opens
 * the text tab as "demo" with sender ALERTB chosen. Helpers click, type and select on the
 * fragment's root view, and idle the main looper after clicks. The intent that openPicker or
 * openTemplates keeps in `started` is the one each result is handed back against. Tests that pick
 * contacts fill Contacts.rows before opening the picker.
 */
package com.cyroria.alertbox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.SMS.TextSMS.View.ManageTemplatesActivity;
import com.cyroria.alertbox.SMS.TextSMS.View.SendSMSFragment;
import com.wafflecopter.multicontactpicker.ContactPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import gateway.GatewayStandIn;
import gateway.GatewayStandIn.Sms;
import gateway.GatewayStandIn.Track;

import static com.cyroria.alertbox.AppTestSupport.messageOf;
import static com.cyroria.alertbox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text SMS jobs through SendSMSFragment in HomeActivity, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextSmsTest {

    /**
     * Rows are in Contacts column order: contact id, display name, number. Two rows share a
     * display name under different numbers, so personalised texts are matched per number, not per
     * name.
     */
    private static final String[][] THREE_CONTACTS = {
            {"1", "Asha", "9876540001"}, {"2", "Ravi", "9876540002"}, {"3", "Ravi", "9876540003"}};

    private GatewayStandIn gateway;
    private HomeActivity home;
    /**
     * Root view of the fragment in fragment_container. Every id helper looks views up here, not in
     * the activity.
     */
    private View screen;
    /**
     * Intent of the last activity started for a result. receiveResult needs this same intent to
     * route the answer back to the request.
     */
    private Intent started;

    @Before
    public void openTextScreen() throws IOException {
        gateway = AppTestSupport.gateway();
        // Registered under the real contacts authority, so contact queries from both the app and
        // the picker read Contacts.rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home = AppTestSupport.openTab("demo", "k3y4demo", R.id.navigation_text);
        screen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        Spinner senders = screen.findViewById(R.id.senderid_spinner);
        // The sender spinner has no adapter until the screen has loaded, so selecting any earlier
        // would find no items and select would throw.
        waitFor(() -> senders.getAdapter() != null);
        select(R.id.senderid_spinner, "ALERTB");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void sendsNowToTypedNumbersWithSenderIdAndRoute() {
        // Counting tracks first lets onlyTrackSince demand exactly one new track from this send.
        int before = gateway.tracks("demo").size();
        click(R.id.numberManualEntry);
        type(R.id.textphonenum, "9876511111,9876522222");
        select(R.id.route_spinner, "Promo");
        type(R.id.message, "Sale: 20% off today");

        // The expected text begins with a space, and the match is exact, so that space is part of
        // the check.
        assertEquals(" Message has been sent successfully", messageOf(send()));
        Track t = onlyTrackSince(before);
        assertEquals(Arrays.asList("9876511111", "9876522222"), t.numbers);
        // Choosing the Promo route shows up on the track as priority 8.
        assertEquals(8, t.priority);
        assertEquals("ALERTB", t.sender);
        assertEquals("Sale: 20% off today", t.message);
        assertFalse(t.scheduled);
        AppTestSupport.assertNoAppThreads(SendSMSFragment.class);
    }

    @Test
    public void sendsToAGroupLoadedFromTheServer() {
        int before = gateway.tracks("demo").size();
        click(R.id.group);
        Spinner groups = screen.findViewById(R.id.group_spinner);
        waitFor(() -> groups.getAdapter() != null);
        assertEquals(View.VISIBLE, groups.getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < groups.getCount(); i++) {
            shown.add(groups.getItemAtPosition(i).toString());
        }
        // Each label is a group name, a dash and a number. Team-1 is sent as group Team, and its
        // track carries exactly one number.
        assertEquals(Arrays.asList("Friends-2", "Team-1"), shown);
        select(R.id.group_spinner, "Team-1");
        type(R.id.message, "Team meeting at 5");

        assertEquals("Message has been sent to group successfully", messageOf(send()));
        Track t = onlyTrackSince(before);
        assertEquals("Team", t.group);
        assertEquals(Arrays.asList("9876500003"), t.numbers);
        assertEquals("ALERTB", t.sender);
        assertEquals("Team meeting at 5", t.message);
    }

    @Test
    public void schedulesForALaterDayAndRefusesAnEarlierTimeToday() {
        int before = gateway.tracks("demo").size();
        click(R.id.numberManualEntry);
        type(R.id.textphonenum, "9876533333");
        type(R.id.message, "Your plan renews soon");

        click(R.id.scheduledsms);
        confirm(ShadowDialog.getLatestDialog()); // today, as the date picker offers it
        click(R.id.timePicker);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
        // Confirming 00:00 for today gives a time already past, so the app refuses it and leaves
        // the time field empty.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("Past Time Cannot be Scheduled", messageOf(ShadowDialog.getLatestDialog()));
        assertEquals("", text(R.id.timePicker));
        click(R.id.sendsms);
        // Waits long enough that a request sent despite the refusal would show up as a change in
        // the track count.
        settle();
        assertEquals("Please Select a Valid Time", messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(before, gateway.tracks("demo").size());

        Calendar later = pickDateAndTime(2, 10, 5);
        assertEquals("Message has been Sheduled Sucessfully", messageOf(send()));
        Track t = onlyTrackSince(before);
        assertTrue(t.scheduled);
        // The track stores the schedule as day-month-year-hour-minute with no padding, so 10:05
        // ends in "10-5".
        assertEquals(shtime(later, "10-5"), t.shtime);
        assertEquals(Arrays.asList("9876533333"), t.numbers);
    }

    @Test
    public void personalisedSendToPickedContacts() {
        Contacts.rows = new String[][]{THREE_CONTACTS[0], THREE_CONTACTS[2], {"5", "Mary-Jane", "98765-40005"}};
        int sent = gateway.outbox().size();
        finishPicker(openPicker("9876540001", "9876540003", "98765-40005"), true);
        // This order differs from both the provider rows and the tick order; the assertion pins
        // the order the app builds.
        assertEquals("9876540001,98765-40005,9876540003", text(R.id.textphonenum));
        click(R.id.dynamicMessagingCheckbox);
        type(R.id.message, "Dear ");
        click(R.id.fieldBtn);
        assertEquals("Dear #name#", text(R.id.message));

        assertEquals(" Message has been sent successfully", messageOf(send()));
        Map<String, String> expected = new HashMap<>();
        expected.put("9876540001", "Dear Asha");
        expected.put("9876540003", "Dear Ravi");
        // The number picked with a dash reaches the gateway without it. Each text carries its own
        // contact's name in place of #name#.
        expected.put("9876540005", "Dear Mary-Jane");
        assertEquals(expected, textsByNumber(sent));
    }

    @Test
    public void contactPickerOpensOnceContactsAreAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        click(R.id.number);
        // With contact access denied, tapping the picker first asks for the permission, which
        // Robolectric records as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Access is granted in the shadow before the callback, so a recheck inside
        // onRequestPermissionsResult also finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ContactPickerActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void csvImportFillsNumbersAndRefusesABadRow() throws IOException {
        click(R.id.pickFromCSV);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker intent is a chooser that wraps GET_CONTENT for text/csv.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("text/csv", getContent.getType());
        returnCsv(chooser, "9876511111,Anil\n9876522222,Bina\n");
        assertEquals("9876511111,9876522222", text(R.id.textphonenum));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contactLayout).getVisibility());
        click(R.id.pickFromCSV);
        returnCsv(shadowOf(home).getNextStartedActivityForResult().intent, ""); // an empty file
        // An empty file gets the same toast as a file with a header row, while a row holding a
        // too-short number like 98765 gets its own toast.
        assertEquals("This is not a valid mobile number. Please retry", ShadowToast.getTextOfLatestToast());

        click(R.id.pickFromCSV);
        returnCsv(shadowOf(home).getNextStartedActivityForResult().intent, "9876533333,Chandu\n98765,Dev\n");
        assertEquals("This is an invalid number", ShadowToast.getTextOfLatestToast());
        click(R.id.pickFromCSV);
        returnCsv(shadowOf(home).getNextStartedActivityForResult().intent, "number,name\n9876533333,Chandu\n");
        assertEquals("This is not a valid mobile number. Please retry", ShadowToast.getTextOfLatestToast());
        // Each refused file left in place the numbers from the earlier good import.
        assertEquals("9876511111,9876522222", text(R.id.textphonenum));
    }

    @Test
    public void templatesArePickedIntoTheMessageAndAdded() {
        ManageTemplatesActivity templates = openTemplates();
        String failed = templates.getString(R.string.ApiFailedError);
        // failNext makes the next fetch reply fail. The first listing therefore ends in the
        // ApiFailedError dialog, and listTemplates below lists on a fresh try.
        gateway.failNext("aios/fetch_template.php");
        Dialog before = ShadowDialog.getLatestDialog();
        templates.findViewById(R.id.chooseTemplateRadioButton).performClick();
        assertEquals(failed, messageOf(AppTestSupport.waitForDialog(before)));
        Map<String, View> cards = listTemplates(templates);
        AppTestSupport.assertNoAppThreads(ManageTemplatesActivity.class);
        assertEquals("Hello #name#, welcome!", cardText(cards.get("Greeting"), R.id.messageTemplate));
        assertEquals("Your appointment is tomorrow.", cardText(cards.get("Reminder"), R.id.messageTemplate));
        cards.get("Reminder").performClick();
        assertTrue(templates.isFinishing());
        // The chosen template comes back as the templates activity's result and is handed to home
        // against the intent kept by openTemplates.
        shadowOf(home).receiveResult(started, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        idle();
        assertEquals("Your appointment is tomorrow.", text(R.id.message));

        templates = openTemplates();
        templates.findViewById(R.id.addNewTemplateRadioButton).performClick();
        EditText name = templates.findViewById(R.id.TemplateNameEditText);
        ((EditText) templates.findViewById(R.id.ContentEditText)).setText("Thanks for visiting us");
        templates.findViewById(R.id.addTemplateBtn).performClick();
        // The expected error also begins with a space and must match exactly.
        assertEquals(" Template name cannot be empty", String.valueOf(name.getError()));
        // nanoTime keeps the name distinct from templates added earlier, so the card lookup below
        // finds this one.
        String unique = "Visit" + System.nanoTime();
        name.setText(unique);
        gateway.failNext("aios/create_template.php");
        before = ShadowDialog.getLatestDialog();
        templates.findViewById(R.id.addTemplateBtn).performClick();
        // `before` moves to the failure dialog, so the next wait looks for a dialog newer than it.
        assertEquals(failed, messageOf(before = AppTestSupport.waitForDialog(before)));
        // The second tap retries with the same fields after the one failed create.
        templates.findViewById(R.id.addTemplateBtn).performClick();
        assertEquals("Template added", messageOf(AppTestSupport.waitForDialog(before)));
        AppTestSupport.assertNoAppThreads(ManageTemplatesActivity.class);
        assertEquals("Thanks for visiting us", cardText(listTemplates(templates).get(unique), R.id.messageTemplate));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void sendRefusesAnEmptyMessageOrNumber() {
        // Counting tracks first and settling at the end shows that no refused send reached the
        // gateway, even a late one.
        int before = gateway.tracks("demo").size();
        click(R.id.numberManualEntry);
        type(R.id.message, "Hi");
        click(R.id.sendsms);
        EditText number = screen.findViewById(R.id.textphonenum);
        assertEquals("Recipient number cannot be empty", String.valueOf(number.getError()));

        type(R.id.textphonenum, "9876511111");
        type(R.id.message, "  \n ");
        click(R.id.sendsms);
        EditText message = screen.findViewById(R.id.message);
        assertEquals("Message cannot be empty", String.valueOf(message.getError()));

        // The error is cleared so that the next assertion proves the group-mode send set it again,
        // rather than finding the old one.
        message.setError(null);
        click(R.id.group); // group mode skips the number check, never the message check
        waitFor(() -> ((Spinner) screen.findViewById(R.id.group_spinner)).getAdapter() != null);
        type(R.id.message, "");
        click(R.id.sendsms);
        assertEquals("Message cannot be empty", String.valueOf(message.getError()));
        settle();
        assertEquals(before, gateway.tracks("demo").size());
    }

    @Test
    public void personalisedSendNeedsPickedContactsWithUsableNames() throws IOException {
        // The second contact's name is symbols with no letters, so it is not usable. The warning
        // must list that number and not the other.
        Contacts.rows = new String[][]{{"1", "Asha", "9876540001"}, {"4", "\u2606\u2606", "9876540004"}};
        int sent = gateway.outbox().size();
        finishPicker(openPicker("9876540001", "9876540004"), true);
        click(R.id.dynamicMessagingCheckbox);
        type(R.id.message, "Hi #name#");
        String warning = messageOf(send());
        assertTrue(warning, warning.startsWith("The following numbers don't have a display name"));
        assertTrue(warning, warning.contains("9876540004"));
        assertFalse(warning, warning.contains("9876540001"));

        // Backing out of the picker empties the number field, leaving no picked contacts.
        finishPicker(openPicker(), false);
        assertEquals("", text(R.id.textphonenum));
        type(R.id.textphonenum, "9876540001"); // typed, not picked
        assertEquals("Pick from contacts for dynamic messaging", messageOf(send()));
        click(R.id.pickFromCSV);
        returnCsv(shadowOf(home).getNextStartedActivityForResult().intent, "9876540001\n"); // no names
        // A CSV with numbers but no names is refused for personalised sends too.
        assertTrue(messageOf(send()).startsWith("The following numbers don't have a display name"));
        settle();
        // An unchanged outbox after settling shows that none of the refused sends reached the
        // gateway.
        assertEquals(sent, gateway.outbox().size());
    }

    @Test
    public void eachPersonalisedBatchShowsOneDialog() {
        Contacts.rows = THREE_CONTACTS;
        finishPicker(openPicker("9876540001", "9876540002", "9876540003"), true);
        click(R.id.dynamicMessagingCheckbox);
        type(R.id.message, "Hi #name#, batch one");
        int sent = gateway.outbox().size();
        int dialogs = messageDialogsShown();
        assertEquals(" Message has been sent successfully", messageOf(send()));
        settle();
        // Three contacts produce one dialog for the whole batch. The count is taken after
        // settling, so a late extra dialog would show up.
        assertEquals(dialogs + 1, messageDialogsShown());
        assertEquals(3, textsByNumber(sent).size());
        AppTestSupport.assertNoAppThreads(SendSMSFragment.class);

        int before = gateway.tracks("demo").size();
        type(R.id.message, "Hi #name#, batch two");
        click(R.id.scheduledsms);
        Calendar later = pickDateAndTime(3, 9, 30);
        // A personalised scheduled send replies with different wording from the plain scheduled
        // send in the earlier test.
        assertEquals(" Message has been scheduled successfully", messageOf(send()));
        settle();
        assertEquals(dialogs + 2, messageDialogsShown());
        List<Track> tracks = gateway.tracks("demo");
        // A scheduled personalised batch is one track per contact. Two contacts share a display
        // name, so each message is checked by its number.
        assertEquals(before + 3, tracks.size());
        for (Track t : tracks.subList(before, tracks.size())) {
            assertEquals(shtime(later, "9-30"), t.shtime);
            assertEquals(t.numbers.get(0).equals("9876540001") ? "Hi Asha, batch two" : "Hi Ravi, batch two", t.message);
        }
    }

    @Test
    public void numbersOnlyAndDuplicateRemovalEdges() {
        // Rejected inputs: empty, two digits, letters, a space, a plus or minus sign, and
        // non-ASCII digits. The result is 0 or 1, not a boolean.
        for (String bad : new String[]{"", "12", "12a", "98765 43210", "+919876543210", "\u0661\u0662\u0663", "-123"}) {
            assertEquals(bad, 0, AlertboxUtils.isNumbersOnly(bad));
        }
        for (String good : new String[]{"123", "0000", "9876543210"}) {
            // Leading zeros pass, and three digits are enough.
            assertEquals(good, 1, AlertboxUtils.isNumbersOnly(good));
        }
        // The output keeps first occurrences in their order and always ends with a comma;
        // "a,b,a,b,c,c," becomes "a,b,c,".
        assertEquals("a,b,", AlertboxUtils.removeDuplicate("a,b,a"));
        assertEquals("x,", AlertboxUtils.removeDuplicate("x"));
        assertEquals("a,b,c,", AlertboxUtils.removeDuplicate("a,b,a,b,c,c,"));
        // Comparison is case-sensitive, so two entries differing only in letter case both stay.
        assertEquals("Ravi-1,ravi-1,Ravi-2,", AlertboxUtils.removeDuplicate("Ravi-1,ravi-1,Ravi-2,Ravi-1"));
        assertEquals("Anil-9876511111,", AlertboxUtils.removeDuplicate("Anil-9876511111,Anil-9876511111,"));
    }

    // ---------------------------------------------------------------- helpers

    /** The contacts provider Robolectric is given: rows of contact_id, display_name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Tests reassign this before opening the picker. Each query returns all of these rows.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> columns = Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
            // The cursor takes the caller's projection, and each requested column is looked up by
            // name in `columns`. A column outside those three yields null. Selection, arguments,
            // sort order and Uri are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int at = columns.indexOf(projection[i]);
                    values[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are no-ops; only query serves data.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        // Runs each task queued on the main looper, including work posted back from background
        // replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets any late replies arrive. */
    private static void settle() {
        // Polls for 400 ms, idling every 20 ms, because replies on other threads post back to the
        // main looper at unknown times. An interrupt fails the test.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idles so that work posted by the click handler runs before the next step.
        idle();
    }

    /**
     * No idle follows, so anything text listeners post waits for the next click or idle.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                // Items match on their toString. An item not offered throws AssertionError.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private Dialog send() {
        // The dialog showing before the click is passed on, so the wait can tell the reply's
        // dialog apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.sendsms);
        return AppTestSupport.waitForDialog(before);
    }

    /**
     * DatePickerDialog and TimePickerDialog are AlertDialogs, so this presses their positive
     * button too.
     */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** With scheduling on: picks the day `days` ahead (India time) and the time, as a user does. */
    private Calendar pickDateAndTime(int days, int hour, int minute) {
        // The day is counted in Asia/Calcutta time, so near midnight it can differ from the
        // machine's local day.
        Calendar later = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        later.add(Calendar.DAY_OF_MONTH, days);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Checking the scheduling box may already show a date picker; the date field is tapped
        // only when none is showing.
        if (!(latest instanceof DatePickerDialog) || !latest.isShowing()) {
            click(R.id.datePicker);
        }
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        confirm(date);
        click(R.id.timePicker);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        confirm(time);
        return later;
    }

    private static String shtime(Calendar day, String hourMinute) {
        // Calendar months are zero-based, hence the +1. Nothing is padded, so the result reads
        // day-month-year followed by hourMinute.
        return day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
                + day.get(Calendar.YEAR) + "-" + hourMinute;
    }

    private Track onlyTrackSince(int before) {
        List<Track> tracks = gateway.tracks("demo");
        // Exactly one new track is required. Tracks are appended, so the new one sits at index
        // `before`.
        assertEquals(before + 1, tracks.size());
        return tracks.get(before);
    }

    /** The SMS the demo account sent since the outbox held `since` messages, by number. */
    private Map<String, String> textsByNumber(int since) {
        Map<String, String> out = new HashMap<>();
        List<Sms> outbox = gateway.outbox();
        for (Sms sms : outbox.subList(since, outbox.size())) {
            // Only demo's texts are kept, and each must carry sender ALERTB. A number texted twice
            // keeps its last text.
            if (sms.account.equals("demo")) {
                assertEquals("ALERTB", sms.sender);
                out.put(sms.number, sms.text);
            }
        }
        return out;
    }

    private static int messageDialogsShown() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only androidx AlertDialogs; the date and time pickers are android.app dialogs
            // and are skipped.
            n += dialog instanceof androidx.appcompat.app.AlertDialog ? 1 : 0;
        }
        return n;
    }

    /** Taps "Pick from contacts" and ticks the rows showing the given numbers. */
    private ContactPickerActivity openPicker(String... numbers) {
        click(R.id.number);
        // Kept so that finishPicker returns the picker's result against this request.
        started = shadowOf(home).getNextStartedActivityForResult().intent;
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, started).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        for (String number : numbers) {
            for (int i = 0; i < list.getCount(); i++) {
                // Each row's text ends in a newline and the number, so every row showing the
                // number is ticked. A number with no row ticks nothing.
                if (list.getItemAtPosition(i).toString().endsWith("\n" + number)) {
                    list.setItemChecked(i, true);
                }
            }
        }
        return picker;
    }

    /** Done (or back) in the picker, and its answer handed back to the home screen. */
    private void finishPicker(ContactPickerActivity picker, boolean done) {
        if (done) {
            shadowOf(picker).clickMenuItem(ContactPickerActivity.MENU_DONE_ID);
        } else {
            // Back goes through the dispatcher, the same way a user's back press does.
            picker.getOnBackPressedDispatcher().onBackPressed();
        }
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private void returnCsv(Intent chooser, String content) throws IOException {
        File file = File.createTempFile("contacts", ".csv");
        // deleteOnExit removes the file when the JVM stops, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The file Uri comes back as RESULT_OK data, as a document picker's answer would.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private ManageTemplatesActivity openTemplates() {
        click(R.id.manageTemplateCheckBox);
        started = shadowOf(home).getNextStartedActivityForResult().intent;
        // Confirms that the checkbox opened ManageTemplatesActivity before building the activity
        // from that same intent.
        assertEquals(ManageTemplatesActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ManageTemplatesActivity.class, started).setup().get();
    }

    /** Chooses "Choose a template" and returns the cards the list shows, by template name. */
    @SuppressWarnings("unchecked")
    private static Map<String, View> listTemplates(ManageTemplatesActivity templates) {
        RecyclerView list = templates.findViewById(R.id.recycler_viewTemplate);
        // The previous adapter is kept so the wait accepts only an adapter set after this click,
        // never a stale list.
        RecyclerView.Adapter<?> old = list.getAdapter();
        templates.findViewById(R.id.chooseTemplateRadioButton).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, View> cards = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position here, so every item is read, not
            // only rows laid out on screen. Cards are keyed by template name, and a repeated name
            // keeps the last card.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            cards.put(cardText(holder.itemView, R.id.templateName), holder.itemView);
        }
        return cards;
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
