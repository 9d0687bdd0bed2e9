/*
 * Sends text and voice messages straight to the gateway over HTTP as seeded accounts, then opens
 * the Reports tab and checks what it shows. The checks cover the listed cards, empty and reversed
 * date ranges, the details screen of each track, and that an HTTP failure on each of the four
 * report requests shows the error dialog with no spinner or screen thread left. openReports sets
 * the home field, and startDetails and assertErrorShown read it, so each test opens the tab before
 * using them. Results come back asynchronously: searches wait for the list's adapter to change,
 * and empty results wait for a new toast.
 */
package com.cyroria.alertbox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.alertbox.DeliveryReports.Model.DLRModel;
import com.cyroria.alertbox.DeliveryReports.Model.DLRVoiceModel;
import com.cyroria.alertbox.DeliveryReports.Presenter.DLRPresenter;
import com.cyroria.alertbox.DeliveryReports.View.DLRFragment;
import com.cyroria.alertbox.DeliveryReports.View.DLRMsgDetails;
import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import gateway.GatewayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery reports of the dedicated seed accounts dlrlister and dlrdetail. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Set by openReports. Card taps are read back from this activity's started intents.
     */
    private HomeActivity home;

    /** Today's tracks, and DLRPresenter's parsing of the 13-field text and 11-field voice tracks. */
    @Test
    public void todaysTextAndVoiceTracksAreListed() throws Exception {
        String message = "Report check for today";
        // Sent before the tab opens, so the default range, which covers today, includes it.
        send("pushsms.php", "dlrlister", "dlrl1st8", "sender=DLRSND&priority=8&to=9800000011&message=" + message);
        send("voice/voice_upload.php", "dlrlister", "dlrl1st8", "voice_id=51&to=9800000012");
        // The gateway's tracks for this account, in send order: index 0 is the text and index 1 is
        // the voice.
        List<GatewayStandIn.Track> tracks = AppTestSupport.gateway().tracks("dlrlister");
        // The card's date format. Track times are in seconds, hence the multiplication by 1000
        // below.
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        View screen = openReports("dlrlister", "dlrl1st8");

        // Ticks Text and searches. This account's text send must give exactly one card.
        List<View> cards = search(screen, R.id.textDLR);
        assertEquals(1, cards.size());
        View card = cards.get(0);
        assertEquals(message, text(card, R.id.messagePrviewTxt));
        assertEquals("DLRSND", text(card, R.id.senderIdDLR));
        // The card must show PROMO as the route of this send.
        assertEquals("PROMO", text(card, R.id.routeTxt));
        assertEquals(String.valueOf(tracks.get(0).trackId), text(card, R.id.trackId));
        assertEquals(shown.format(new Date(tracks.get(0).time * 1000L)), text(card, R.id.dateSent));

        cards = search(screen, R.id.voiceDLR);
        assertEquals(1, cards.size());
        card = cards.get(0);
        // For a voice card, the file name appears in place of a message preview.
        assertEquals("listtune", text(card, R.id.voiceFilename));
        assertEquals("Voice", text(card, R.id.routeTxt));
        assertEquals(String.valueOf(tracks.get(1).trackId), text(card, R.id.trackId));
        assertEquals(shown.format(new Date(tracks.get(1).time * 1000L)), text(card, R.id.dateSent));
    }

    /** A past range holds nothing, for text and voice; a reversed range is refused unsent. */
    @Test
    public void emptyRangeShowsNoDataAndReversedRangeIsRefused() throws Exception {
        View screen = openReports("dlrlister", "dlrl1st8");
        Calendar past = Calendar.getInstance();
        // Ten days back lies outside any send made today, so both searches over that single day
        // find nothing.
        past.add(Calendar.DATE, -10);
        pickDate(screen, R.id.fromDatestamp, past);
        pickDate(screen, R.id.toDatestamp, past);
        for (int kind : new int[]{R.id.textDLR, R.id.voiceDLR}) {
            // The toast count is taken before the tap, so only a newly shown toast satisfies the
            // wait.
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(kind).performClick();
            screen.findViewById(R.id.generateReport).performClick();
            AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("No data found", ShadowToast.getTextOfLatestToast());
            // No cards are left in the list.
            assertEquals(0, cards(screen).size());
        }
        // The presenter is called directly with a view that records each call. String
        // concatenation prints a null array as "null".
        List<String> calls = new ArrayList<>();  // the presenter hands an empty voice range to the voice list
        // The presenter takes epoch seconds, here the same past day for both bounds.
        long from = past.getTimeInMillis() / 1000;
        new DLRPresenter(new DLRPresenter.DLRView() {
            public void displaytoCard(DLRModel[] m) { calls.add("text " + m); }
            public void displayVoiceDetailstoCard(DLRVoiceModel[] m) { calls.add("voice " + m); }
            public void apiFailure() { calls.add("failure"); }
        }).fetchVoiceTrackId("dlrlister", "dlrl1st8", from, from);
        AppTestSupport.waitFor(() -> !calls.isEmpty());
        // Exactly one call was made: displayVoiceDetailstoCard with null, with no failure and no
        // text call.
        assertEquals("[voice null]", calls.toString());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(screen, R.id.fromDatestamp, Calendar.getInstance());
        pickDate(screen, R.id.toDatestamp, yesterday);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.generateReport).performClick();
        // The toast is counted right after the tap with no wait, so the refusal happens before any
        // request is made.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("From date is ahead than to date", ShadowToast.getTextOfLatestToast());
        // The refusal leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A text and a voice card open their details: each number's status, credits = parts x sent;
     *  an error reply of the gateway to any of the four requests shows the error dialog. */
    @Test
    public void trackDetailsShowEachNumberAndCreditsUsed() throws Exception {
        // A message of 170 characters takes two parts.
        String message = new String(new char[170]).replace('\0', 'x');  // two parts
        send("pushsms.php", "dlrdetail", "dlrd3ta1",
                "sender=DLRSND&priority=4&to=9800000021,9800000022,12345&message=" + message);
        send("voice/voice_upload.php", "dlrdetail", "dlrd3ta1", "voice_id=52&to=9800000023,123");
        View screen = openReports("dlrdetail", "dlrd3ta1");

        View text = search(screen, R.id.textDLR).get(0);
        DLRMsgDetails details = openDetails(text);
        assertEquals(message, ((TextView) details.findViewById(R.id.msgTxt)).getText().toString());
        // Credits are 4, which is 2 parts × the 2 numbers shown as delivered. The number 12345
        // failed and adds none.
        assertEquals("4", ((TextView) details.findViewById(R.id.creditsUsed)).getText().toString());
        // Each row is the number, one space, then the status as displayed, which carries its own
        // spaces.
        assertEquals("[9800000021  Delivered , 9800000022  Delivered , 12345 Failed]", detailRows(details).toString());
        // The details screen is started again from the same card for the failing request.
        assertErrorShown("aios/fetchmsgid.php", DLRMsgDetails.class, () -> startDetails(text));

        View voice = search(screen, R.id.voiceDLR).get(0);
        details = openDetails(voice);
        assertEquals("detailtune", ((TextView) details.findViewById(R.id.msgTxt)).getText().toString());
        // Credits are 1, which is one part × the one answered number. The number 123 failed and
        // adds none.
        assertEquals("1", ((TextView) details.findViewById(R.id.creditsUsed)).getText().toString());
        assertEquals("[9800000023  Answered , 123 Failed]", detailRows(details).toString());
        assertErrorShown("aios/fetchdlrvoice.php", DLRMsgDetails.class, () -> startDetails(voice));

        View go = screen.findViewById(R.id.generateReport);
        // Voice is still ticked from the voice search, so this tap hits the voice track path.
        assertErrorShown("aios/fetchtrackvoice.php", DLRFragment.class, go::performClick);
        // Ticking Text switches the next search to the text track path.
        screen.findViewById(R.id.textDLR).performClick();
        assertErrorShown("aios/fetchtrack.php", DLRFragment.class, go::performClick);
    }

    // ------------------------------------------------------------------ helpers

    private static void send(String path, String user, String apiPassword, String query) throws Exception {
        StringBuilder q = new StringBuilder();
        // Credentials are put in front of the query. The pairs are split on '&', so a value must
        // not contain '&'.
        for (String pair : ("username=" + user + "&api_password=" + apiPassword + "&" + query).split("&")) {
            int eq = pair.indexOf('=');
            // The name is kept up to and including the first '='. Only the value is URL-encoded.
            q.append(q.length() == 0 ? "" : "&").append(pair, 0, eq + 1)
                    .append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.gateway().baseUrl() + path + "?" + q)
                .openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\A" as the delimiter, the whole reply is read as one token.
            String reply = s.useDelimiter("\\A").next();
            // The reply is passed as the assertion text, so a failed send shows what the gateway
            // said.
            assertTrue(reply, reply.contains("alert") || reply.contains("_voice_"));
        }
    }

    private View openReports(String user, String apiPassword) throws Exception {
        // Signs in, starts HomeActivity and shows the Reports tab, keeping the activity for later
        // card taps.
        home = AppTestSupport.openTab(user, apiPassword, R.id.navigation_reports);
        // The view of the fragment currently in the tab container.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Ticks Text or Voice, taps the search button and returns the cards shown. */
    private static List<View> search(View screen, int kind) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The adapter is held before the tap. A new adapter being set is the sign that the reply
        // was applied.
        RecyclerView.Adapter<?> before = list.getAdapter();
        screen.findViewById(kind).performClick();
        screen.findViewById(R.id.generateReport).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != before);
        return cards(screen);
    }

    private static List<View> cards(View screen) {
        return children(screen.findViewById(R.id.recycler_view));
    }

    private static List<View> children(RecyclerView list) {
        // Idling lets the RecyclerView lay out. Only children that have been laid out are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static void pickDate(View screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        // The tap on the field shows a date picker, which is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing OK applies the date to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DLRMsgDetails openDetails(View card) {
        DLRMsgDetails details = startDetails(card);
        RecyclerView rows = details.findViewById(R.id.recycler_viewDlr);
        // The rows are in once the details screen has set an adapter.
        AppTestSupport.waitFor(() -> rows.getAdapter() != null);
        return details;
    }

    private DLRMsgDetails startDetails(View card) {
        card.performClick();
        // The card tap records an intent on home. The details screen is built from it with its
        // extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DLRMsgDetails.class, intent).setup().get();
    }

    /** The next request to path answers HTTP 500: the error dialog shows; no spinner or screen thread is left. */
    private void assertErrorShown(String path, Class<?> screen, Runnable start) throws Exception {
        // Only the next request to this path fails. Later requests are answered normally.
        AppTestSupport.gateway().failNext(path);
        // The dialog from before the request is kept, so only a newer dialog counts as the error
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        start.run();
        Dialog error = AppTestSupport.waitForDialog(before);
        assertEquals(home.getString(R.string.ApiFailedError), AppTestSupport.messageOf(error));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The path is the assertion text, so a leftover spinner names the request that left
            // it.
            assertFalse(path, shown instanceof ProgressDialog && shown.isShowing());
        }
        // The screen's threads, inner classes included, must have ended within two seconds.
        AppTestSupport.assertNoAppThreads(screen);
    }

    /** "number status" per row, as shown. */
    private static List<String> detailRows(DLRMsgDetails details) {
        List<String> out = new ArrayList<>();
        // Only rows that have been laid out are read, in list order.
        for (View row : children(details.findViewById(R.id.recycler_viewDlr))) {
            out.add(text(row, R.id.phonenumber) + " " + text(row, R.id.statusDlr));
        }
        return out;
    }

    private static String text(View parent, int id) {
        // Reads the current text of a TextView under the given view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
