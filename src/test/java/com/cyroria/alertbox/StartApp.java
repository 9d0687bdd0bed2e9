/*
 * Starts GatewayStandIn and launches the activity the app's manifest marks as launcher, under
 * Robolectric with native graphics so drawn screens hold real pixels. The intent the login
 * activity starts is built into the home activity by hand, because Robolectric does not start it.
 * Each screen is saved only after the condition it waits on holds.
 */
package com.cyroria.alertbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the gateway stand-in, then the app at its launcher activity
 * pointed at it, saves the login screen to target/login.png, logs in as the seeded "demo" user and
 * saves the home screen to target/home.png. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.gateway();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyroria.alertbox");
        // The class comes from the launch intent's component, so the test follows the manifest
        // rather than naming an activity. setup() takes the activity through create, start, resume
        // and visible.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        save(login, "target/login.png");

        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("Demo@1234");
        login.findViewById(R.id.LoginBtn).performClick();
        // Peeking leaves the intent queued, so the get below still receives it.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TextView otpBalance = home.findViewById(R.id.txtOtpBal);
        // Waiting for the balance text means the saved home screen shows loaded data, not an empty
        // field.
        AppTestSupport.waitFor(() -> otpBalance.getText().length() > 0);
        save(home, "target/home.png");
    }

    private static void save(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap throws on a zero
        // width or height. The target directory must also exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + file);
    }
}
