package com.cyroria.alertbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;

import gateway.GatewayStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one gateway stand-in per Robolectric sandbox, the app pointed at it, and
 * waiting for its replies on the main looper.
 */
public final class AppTestSupport {

    private static GatewayStandIn gateway;

    private AppTestSupport() {
    }

    public static synchronized GatewayStandIn gateway() throws IOException {
        if (gateway == null) {
            gateway = GatewayStandIn.start(0);
            System.setProperty("alertbox.gateway.url", gateway.baseUrl());
            System.setProperty("alertbox.jsonip.url", gateway.ipServiceUrl());
        }
        return gateway;
    }

    /** Stores what a login leaves in the "Info" preferences. */
    public static void signedIn(String username, String apiPassword) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Info", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("apiPassword", apiPassword)
                .putBoolean("logged", true).commit();
    }

    /** Signs in, starts HomeActivity as the app does and shows one of its bottom tabs. */
    public static HomeActivity openTab(String username, String apiPassword, int tab) throws IOException {
        gateway();
        signedIn(username, apiPassword);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        // Runs the fragment transaction the click posted, so the tab is shown when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 15 s. The 10 ms sleep gives the app's background threads time to post their
        // replies between idles.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a new message dialog (not a progress dialog) to show and returns it. */
    public static Dialog waitForDialog(Dialog before) {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // A spinner usually shows first, and the dialog passed in is still the latest until a
            // new one appears, so both are excluded.
            return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Fails unless every thread that runs the screen's code (inner classes too) has ended. */
    public static void assertNoAppThreads(Class<?> screen) {
        // Threads get up to 2 s to end after their last post to the main looper.
        long end = System.currentTimeMillis() + 2000;
        String left;
        do {
            left = null;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : t.getValue()) {
                    // A prefix match also catches inner and anonymous classes such as Screen$1.
                    if (frame.getClassName().startsWith(screen.getName())) {
                        left = t.getKey().getName() + " in " + frame;
                    }
                }
            }
            // Runs anything the threads posted, so one waiting on the main looper can finish
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        } while (left != null && System.currentTimeMillis() < end);
        if (left != null) {
            throw new AssertionError("a thread of the app is still running: " + left);
        }
    }

    /** The message text of a shown dialog, framework or AndroidX. */
    public static String messageOf(Dialog dialog) {
        // Null when the dialog has no view with the framework message id.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
