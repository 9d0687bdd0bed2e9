/*
 * Robolectric tests that drive the Account screens end to end against a test gateway: each test
 * signs in through AppTestSupport.openTab, clicks an entry in the Account fragment, and builds the
 * started activity from the captured intent. Actions are checked by the message of the dialog a
 * tap produces, with AppTestSupport.gateway().failNext making the next call to one endpoint fail
 * so the error dialog can be seen before a retry. Password and username changes are confirmed by
 * calling the gateway's login endpoint directly over HTTP.
 */
package com.cyroria.alertbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.alertbox.Account.About.View.aboutActivity;
import com.cyroria.alertbox.Account.ChangePassword.View.ChangePasswordActivity;
import com.cyroria.alertbox.Account.SenderIdMangement.View.senderIdManage;
import com.cyroria.alertbox.Account.UpdateUserInfo.View.updateInfoActivity;
import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.Login.LoginView.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, password, sender ID and about screens on the dedicated seed accounts profiler, 9100000001, pwchanger and sidmaker. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The seeded profile is shown, a short mobile number refused, an update (an email with "-") saved. */
    @Test
    public void profileIsShownAndUpdated() throws Exception {
        Activity screen = openFromAccount("profiler", "pr0f1l3r", R.id.updateInfoText, updateInfoActivity.class);
        // The profile loads asynchronously; a non-empty country field, the last of the six read by
        // profile(), is the sign it has been applied.
        AppTestSupport.waitFor(() -> text(screen, R.id.countryEditText).length() > 0);
        assertEquals("Priya Rao priya@example.com 9811122233 Nagpur India", profile(screen));
        // A username that is not all digits cannot be edited, unlike the all-digit one in the next
        // test.
        assertFalse(screen.findViewById(R.id.usernameEditText).isEnabled());
        assertFalse(screen.findViewById(R.id.updateUsernameBtn).isEnabled());

        // A six-digit number is expected to be refused; the ten-digit one typed next passes.
        type(screen, R.id.mobileNumberEditText, "981112");
        assertEquals(str(R.string.MobileNoInvalid), tap(screen, R.id.updateBtn));
        type(screen, R.id.mobileNumberEditText, "9811122299");
        type(screen, R.id.location, "Nashik");
        type(screen, R.id.emailaddressEditText, "priya-rao@example.com");
        assertEquals("success: profile updated", tap(screen, R.id.updateBtn));

        // A fresh activity from the same intent fetches the profile again, so the check reads what
        // the server stored, not what was typed; the hyphenated email must come back whole
        // although the reply separates fields with "-".
        Activity again = Robolectric.buildActivity(updateInfoActivity.class, screen.getIntent()).setup().get();
        AppTestSupport.waitFor(() -> text(again, R.id.countryEditText).length() > 0);
        assertEquals("Priya Rao priya-rao@example.com 9811122299 Nashik India", profile(again));
    }

    /** An all-digit username is changed; the user is sent to login with the prefs cleared. */
    @Test
    public void allDigitUsernameIsChangedBackToLogin() throws Exception {
        Activity screen = openFromAccount("9100000001", "d1g1tusr", R.id.updateInfoText, updateInfoActivity.class);
        assertEquals("9100000001", text(screen, R.id.usernameEditText));
        assertTrue(screen.findViewById(R.id.usernameEditText).isEnabled());

        type(screen, R.id.usernameEditText, "9100000002");
        // The first tap meets the forced failure and shows ApiFailedError; the second reaches the
        // gateway and must report success.
        AppTestSupport.gateway().failNext("aios/change_usernam_e.php");
        assertEquals(str(R.string.ApiFailedError), tap(screen, R.id.updateUsernameBtn));
        assertTrue(tap(screen, R.id.updateUsernameBtn).contains("success"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The "Info" preferences must be emptied entirely, not just the username key.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Info", Context.MODE_PRIVATE)
                .getAll().isEmpty());
        // The login password of this account differs from the API password given to openTab.
        assertEquals("success", login("9100000002", "Digit@123"));
    }

    /** Each field check refuses; a good change lets the new password log in. */
    @Test
    public void passwordIsCheckedThenChanged() throws Exception {
        Activity screen = openFromAccount("pwchanger", "pwch4ngr", R.id.changePasswordText,
                ChangePasswordActivity.class);
        // Each row is old, new and confirm password plus the expected message; each row breaks one
        // rule only, so "Short@1" has seven characters and fails only the length check.
        String[][] refused = {
                {"", "NewPass@12", "NewPass@12", str(R.string.OldPasswordEmpty)},
                {"Old@Pass1", "", "NewPass@12", str(R.string.NewPasswordEmpty)},
                {"Old@Pass1", "NewPass@12", "", str(R.string.ConfirmNewPasswordEmpty)},
                {"Old@Pass1", "Short@1", "Short@1", str(R.string.PasswordMinLength)},
                {"Old@Pass1", "NewPass@12", "NewPass@13", str(R.string.newPasswordMismatch)},
        };
        for (String[] r : refused) {
            assertEquals(r[3], changePassword(screen, r[0], r[1], r[2]));
        }
        // The old password still logs in, showing no refused attempt changed it.
        assertEquals("success", login("pwchanger", "Old@Pass1"));

        assertEquals(str(R.string.passwordChangedSuccess), changePassword(screen, "Old@Pass1", "NewPass@12", "NewPass@12"));
        assertEquals("success", login("pwchanger", "NewPass@12"));
        // After the change the old password must be rejected, not merely the new one accepted.
        assertEquals("wrong username or password.", login("pwchanger", "Old@Pass1"));
    }

    /**
     * senderIdManagePresenter's "|" / "-" parsing: a new ID is created and listed as
     * Pending beside the approved one; an account without IDs gets "No data found". Error replies
     * show the failure dialog, and no progress thread outlives its dialog.
     */
    @Test
    public void senderIdIsCreatedAndListedWithStatus() throws Exception {
        Activity screen = openFromAccount("sidmaker", "s1dmak3r", R.id.manageSenderIdTxt, senderIdManage.class);
        type(screen, R.id.senderIdtxt, "SIDNEW7");
        AppTestSupport.gateway().failNext("aios/create_sid.php");
        assertEquals(str(R.string.ApiFailedError), tap(screen, R.id.createSenderIdBtn));
        assertEquals("sender id SIDNEW7 created, awaiting approval", tap(screen, R.id.createSenderIdBtn));
        // Checked after the dialog so a progress thread still running after its dialog closed
        // fails the test.
        AppTestSupport.assertNoAppThreads(senderIdManage.class);

        RecyclerView list = screen.findViewById(R.id.recycler_viewSenderid);
        screen.findViewById(R.id.manageSenderIdTextView).performClick();
        // The list is filled in a callback, so the test waits for an adapter and then idles the
        // main looper so the RecyclerView lays out its rows before they are read.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.senderIdname)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.statusSenderId)).getText()).append(';');
        }
        // Each row reads "name status;", so "SIDOK Approved;" is one row; the approved ID is
        // expected before the new pending one.
        assertEquals("SIDOK Approved;SIDNEW7 Pending;", rows.toString());
        AppTestSupport.assertNoAppThreads(senderIdManage.class);

        // The profiler account has no sender IDs, so after the forced failure the retry ends in
        // "No data found".
        Activity none = openFromAccount("profiler", "pr0f1l3r", R.id.manageSenderIdTxt, senderIdManage.class);
        AppTestSupport.gateway().failNext("aios/show_sid.php");
        assertEquals(str(R.string.ApiFailedError), tap(none, R.id.manageSenderIdTextView));
        AppTestSupport.assertNoAppThreads(senderIdManage.class);
        assertEquals("No data found", tap(none, R.id.manageSenderIdTextView));
    }

    /** About shows the manifest's versionName and the icon credits. */
    @Test
    public void aboutShowsVersion() throws Exception {
        Activity screen = openFromAccount("demo", "k3y4demo", R.id.aboutTextView, aboutActivity.class);
        assertEquals("1.0", text(screen, R.id.versionName));
        assertTrue(text(screen, R.id.creditsIcon).startsWith("Icons made by"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, opens the Account tab of home and taps one of its entries. */
    private static Activity openFromAccount(String user, String apiPassword, int entry,
                                            Class<? extends Activity> expected) throws Exception {
        HomeActivity home = AppTestSupport.openTab(user, apiPassword, R.id.navigation_account);
        // Clicking the entry only records the start; getNextStartedActivity then takes that intent
        // off Robolectric's queue.
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(entry).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent passes on any extras the Account fragment
        // put in it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String changePassword(Activity screen, String old, String fresh, String confirm) {
        type(screen, R.id.oldPassword, old);
        type(screen, R.id.newPassword, fresh);
        type(screen, R.id.confirmNewPassword, confirm);
        return tap(screen, R.id.changePasswordBtn);
    }

    /** Taps the view and returns the message of the dialog it leads to. */
    private static String tap(Activity screen, int id) {
        // The dialog showing before the tap is noted so the wait can tell the new dialog from it.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(id).performClick();
        return AppTestSupport.messageOf(AppTestSupport.waitForDialog(before));
    }

    private static String profile(Activity screen) {
        int[] ids = {R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailaddressEditText,
                R.id.mobileNumberEditText, R.id.location, R.id.countryEditText};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space goes before each value but the first, so "a" and "b" join as "a b".
            out.append(out.length() == 0 ? "" : " ").append(text(screen, id));
        }
        return out.toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The gateway's login reply for the credentials, as the login screen first asks it. */
    private static String login(String user, String password) throws Exception {
        URL url = new URL(AppTestSupport.gateway().baseUrl() + "aios/loginapi.php?username="
                + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the start-of-input pattern as delimiter, next() returns the whole body as one
            // token; an empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
