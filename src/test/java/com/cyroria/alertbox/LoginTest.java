/*
 * Exercises the login screens end to end against the local gateway. It covers the launcher entry,
 * field checks, wrong and inactive credentials, an HTTP failure part-way through sign-in, skipping
 * login when already signed in, forgot password, and registration by SMS OTP followed by a first
 * login. The logIn and sendOtp helpers fill fields, tap, and wait for the next dialog or started
 * activity. follow starts the screen that an activity asked for. The gateway keeps the SMS it
 * sends in an outbox, so OTPs and passwords are read from there starting at an index taken before
 * the test acts.
 */
package com.cyroria.alertbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.Login.LoginView.ForgotPasswordActivity;
import com.cyroria.alertbox.Login.LoginView.LoginActivity;
import com.cyroria.alertbox.Login.LoginView.RegisterNewUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gateway.GatewayStandIn;

import static com.cyroria.alertbox.AppTestSupport.messageOf;
import static com.cyroria.alertbox.AppTestSupport.waitFor;
import static com.cyroria.alertbox.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, skip login, forgot password, register, all started from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * This is the same per-sandbox instance that AppTestSupport hands to every test. It is used
     * here to arm failures and read the outbox.
     */
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        // Starts the gateway on first use and points the app at its URLs.
        gateway = AppTestSupport.gateway();
    }

    @Test
    public void launcherLoginRefusesEmptyAndWrongThenLogsIn() throws Exception {
        // The launch intent comes from the package manager, so this checks which activity the
        // launcher opens.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyroria.alertbox");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // The class named by the launch intent is started, rather than LoginActivity directly, so
        // the test follows the launcher's own path.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // An empty username is refused on the field itself. No dialog appears, and no request is
        // sent.
        login.findViewById(R.id.LoginBtn).performClick();
        assertEquals("Username is not entered", ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password is answered with a dialog and starts no activity.
        assertEquals("Wrong Username or Password", messageOf(logIn(login, "demo", "Wrong@1234")));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The login is accepted, then the API-password call answers an HTTP error: reported, spinner gone.
        Dialog wrong = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.password)).setText("Demo@1234");
        // The click happens and its posted work is run while the lock is held. Any gateway reply
        // can only begin after the block is left.
        synchronized (gateway) { // the stand-in answers under this lock, so only once the screen is idle
            login.findViewById(R.id.LoginBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // isIdle turns false once work is posted to the main looper. The cap of 1500 tries at 10
        // ms bounds the wait at about 15 s, the same as waitFor.
        for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the login reply is in; the API-password call is not yet sent
        }
        // The failure is armed only after the first reply is in. The login request itself
        // succeeds, and the next request to the same path, the API-password call, gets the HTTP
        // error.
        gateway.failNext("aios/loginapi.php");
        assertEquals(login.getString(R.string.ApiFailedError), messageOf(waitForDialog(wrong)));
        // No progress dialog may still be showing once the error is reported.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // With no failure armed, the same credentials now complete sign-in.
        logIn(login, "demo", "Demo@1234");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences info = prefs();
        assertEquals("demo", info.getString("username", null));
        // Only the API password returned for the account is stored, never the typed password.
        assertNull(info.getString("password", null));
        assertEquals("k3y4demo", info.getString("apiPassword", null));
        assertTrue(info.getBoolean("logged", false));
        // Every thread running LoginActivity code, inner classes included, must have ended within
        // the helper's two-second grace.
        AppTestSupport.assertNoAppThreads(LoginActivity.class);
    }

    @Test
    public void inactiveAccountIsToldSoAndStaysOnLogin() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        String message = messageOf(logIn(login, "sleepy", "Sleepy@123"));
        // The message is also the assertion text, so a failure shows it. The match ignores case.
        assertTrue(message, message.toLowerCase().contains("not active"));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A refused account must not leave the "logged" flag set.
        assertFalse(prefs().getBoolean("logged", false));
    }

    @Test
    public void loggedInUserSkipsLogin() {
        // With the signed-in state stored, LoginActivity starts HomeActivity during setup without
        // any tap.
        AppTestSupport.signedIn("demo", "k3y4demo");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesEmptyAndShowsReplyDescription() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_forgot_password).performClick();
        // Starts the activity from the intent that the button tap recorded.
        Activity forgot = follow(login, ForgotPasswordActivity.class);

        forgot.findViewById(R.id.btn_get_password).performClick();
        // Here an empty username is refused with a dialog, unlike the login screen's field error.
        Dialog empty = waitForDialog(null);
        assertEquals("Username cannot be empty", messageOf(empty).trim());

        ((EditText) forgot.findViewById(R.id.usernameForgotPassword)).setText("demo");
        forgot.findViewById(R.id.btn_get_password).performClick();
        Dialog sent = waitForDialog(empty);
        // Passing the empty-username dialog means only the reply's dialog matches.
        assertEquals("Your password has been sent to your registered mobile number", messageOf(sent));

        // The third tap hits an HTTP error on the same path.
        gateway.failNext("aios/forgot_pwd.php");
        forgot.findViewById(R.id.btn_get_password).performClick();
        assertEquals(forgot.getString(R.string.ApiFailedError), messageOf(waitForDialog(sent)));
        AppTestSupport.assertNoAppThreads(ForgotPasswordActivity.class);
    }

    @Test
    public void registerRefusesBadAndTakenNumbers() throws Exception {
        Activity register = openRegister();
        // Nine digits are refused with a dialog.
        Dialog nineDigits = sendOtp(register, "951020304", null);
        assertEquals("Please enter a valid 10 digit mobile number", messageOf(nineDigits));
        // The outbox size is taken first. A taken number must not cause any SMS.
        int sent = gateway.outbox().size();
        assertEquals("username already exists", messageOf(sendOtp(register, "9123456780", nineDigits)));
        assertEquals(sent, gateway.outbox().size());
        // The OTP section stays hidden after both refusals.
        assertEquals(View.GONE, register.findViewById(R.id.registerOtpLayout).getVisibility());
    }

    @Test
    public void newNumberRegistersWithSmsOtpAndLogsIn() throws Exception {
        String number = "9510203040";
        // SMS sent before this index are skipped, so earlier tests' messages cannot match.
        int before = gateway.outbox().size();
        Activity register = openRegister();
        Dialog otpSent = sendOtp(register, number, null);
        assertEquals("An OTP has been sent by SMS to " + number, messageOf(otpSent));
        assertEquals(View.VISIBLE, register.findViewById(R.id.registerOtpLayout).getVisibility());
        // The OTP is the text after the prefix in the first matching SMS.
        String otp = smsTo(number, "Your Alertbox OTP is ", before);

        EditText otpField = register.findViewById(R.id.registerOtp);
        // Picks a code that differs from the real OTP whatever its value, so the wrong-OTP path is
        // always taken.
        otpField.setText(otp.equals("123456") ? "654321" : "123456");
        register.findViewById(R.id.btn_verify_otp).performClick();
        Dialog wrong = waitForDialog(otpSent);
        assertEquals("The OTP entered is wrong", messageOf(wrong));

        otpField.setText(otp);
        register.findViewById(R.id.btn_verify_otp).performClick();
        Dialog done = waitForDialog(wrong);
        // The message is also the assertion text. Only "success" has to appear in it.
        assertTrue(messageOf(done), messageOf(done).contains("success"));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog closes the register screen.
        assertTrue(register.isFinishing());

        // After registration, the gateway sends the new password by SMS. The first login uses that
        // password.
        String password = smsTo(number, "Welcome to Alertbox. Username: " + number + " Password: ", before);
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        logIn(login, number, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(number, prefs().getString("username", null));
    }

    /** Types the credentials and taps log in; returns the dialog shown next, or null once home is started. */
    private static Dialog logIn(Activity login, String user, String password) {
        // The dialog from before the tap is kept, so a stale dialog is never returned.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.LoginBtn).performClick();
        // Stops on whichever comes first: a started activity, or a new non-progress dialog.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || isNewDialog(before));
        // Returns null when home was started, even if a dialog also showed. Otherwise it returns
        // the new dialog.
        return shadowOf(login).peekNextStartedActivity() != null ? null : waitForDialog(before);
    }

    /**
     * Uses the same test as waitForDialog's condition, but returns at once instead of waiting.
     */
    private static boolean isNewDialog(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog);
    }

    private static Activity openRegister() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        // The register link only records an intent. follow starts the register screen from it.
        login.findViewById(R.id.registerTxt).performClick();
        return follow(login, RegisterNewUserActivity.class);
    }

    private static Dialog sendOtp(Activity register, String number, Dialog before) {
        ((EditText) register.findViewById(R.id.registerMobileNumber)).setText(number);
        // The reply, or the local refusal, is waited for as the next dialog after before.
        register.findViewById(R.id.btn_send_otp).performClick();
        return waitForDialog(before);
    }

    /** Starts the activity the given one asked for, checking it is the expected screen. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        // Takes the intent the activity asked to start, removing it from the shadow's queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The recorded intent is passed on, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The rest of the text of the first SMS to the number, after the prefix, sent since index from. */
    private String smsTo(String number, String prefix, int from) {
        // Searches only the SMS sent at or after index from, in the order they were sent.
        for (GatewayStandIn.Sms sms : gateway.outbox().subList(from, gateway.outbox().size())) {
            if (sms.number.equals(number) && sms.text.startsWith(prefix)) {
                // What follows the prefix is trimmed.
                return sms.text.substring(prefix.length()).trim();
            }
        }
        throw new AssertionError("no SMS to " + number + " starting " + prefix);
    }

    private static SharedPreferences prefs() {
        // Reads the same "Info" preferences that login writes and logout clears.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Info", Context.MODE_PRIVATE);
    }
}
