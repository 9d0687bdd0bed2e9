/*
 * Drives HomeActivity under Robolectric against the local gateway and checks what it shows: the
 * seven balance cards, the promo and email message dialogs, the call button's permission flow, the
 * five bottom tabs, logout, and how unusual balance replies are shown or reported. Before any
 * activity starts, setUp starts the gateway once and writes a signed-in "Info" state. Tests that
 * need another seeded account overwrite that state before they start their activity. Balances
 * arrive after the activity is up, so each check first waits on the main looper until a known
 * value appears.
 */
package com.cyroria.alertbox;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyroria.alertbox.Account.View.AccountFragment;
import com.cyroria.alertbox.DeliveryReports.View.DLRFragment;
import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.HomePage.HomeView.LandingPageFragment;
import com.cyroria.alertbox.SMS.TextSMS.View.SendSMSFragment;
import com.cyroria.alertbox.SMS.VoiceSMS.View.SendVoiceSMSFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.cyroria.alertbox.AppTestSupport.messageOf;
import static com.cyroria.alertbox.AppTestSupport.waitFor;
import static com.cyroria.alertbox.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home balances and contacts, the five tabs, log out; HomeActivity opened signed in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A test that needs a different account calls signedIn again before it starts an activity,
     * which replaces these values.
     */
    @Before
    public void setUp() throws Exception {
        // This starts the gateway only on the first call in the sandbox. It also sets its URLs as
        // system properties.
        AppTestSupport.gateway();
        AppTestSupport.signedIn("demo", "k3y4demo");
    }

    @Test
    public void homeShowsBalancesRouteInfoAndCallsSalesAfterPermission() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The balance reply comes back asynchronously. Once the first card holds its expected
        // value, the other cards are checked without waiting.
        waitFor(() -> text(home, R.id.txtOtpBal).equals("1500"));
        // Holds the balance and validity date for each card. Row i is matched by index to row i of
        // ids below.
        String[][] cards = {
                {"1500", "31/12/2027"}, {"200", "31/12/2027"}, {"300", "30/06/2027"}, {"400", "30/06/2027"},
                {"50", "31/03/2027"}, {"600", "31/12/2027"}, {"700", "31/12/2027"}};
        int[][] ids = {
                {R.id.txtOtpBal, R.id.txtOtpVal}, {R.id.txtPromoBal, R.id.txtPromoVal}, {R.id.txtEntBal, R.id.txtEntVal},
                {R.id.txtScrubBal, R.id.txtScrubVal}, {R.id.txtIntrlBal, R.id.txtIntrlVal},
                {R.id.txtVoiceBal, R.id.txtVoiceVal}, {R.id.txtEmailBal, R.id.txtEmailVal}};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(cards[i][0], text(home, ids[i][0]));
            assertEquals(cards[i][1], text(home, ids[i][1]));
        }

        home.findViewById(R.id.promoLayout).performClick();
        // Passing null means any showing dialog that is not a progress dialog counts.
        Dialog promo = waitForDialog(null);
        assertEquals(home.getString(R.string.PromoAlertMessage), messageOf(promo));
        home.findViewById(R.id.emailBtn).performClick();
        // Passing the promo dialog means only a newer dialog matches, not the still-recorded promo
        // one.
        Dialog email = waitForDialog(promo);
        assertEquals(home.getString(R.string.emailAlertbox), messageOf(email));

        home.findViewById(R.id.callButton).performClick();
        // The first tap does not dial. It asks for CALL_PHONE, and that request is what gets read
        // back here.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, and nothing else was
        // started: no call intent exists before the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The permission is granted in the shadow application first, so a permission check inside
        // the result handler passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result callback is invoked by hand with a granted result, which is what lets the
        // call go out.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the activity start ACTION_CALL, with the sales number as a
        // tel: URI.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:910000000000", call.getDataString());
    }

    @Test
    public void eachBottomEntryShowsItsFragmentAndTitle() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // Each row holds a menu item id, its title, the fragment class expected in the container,
        // and the activity title. Home comes last, so the loop ends back on the start tab.
        Object[][] tabs = {
                {R.id.navigation_text, "Text", SendSMSFragment.class, home.getString(R.string.sendSMS)},
                {R.id.navigation_voice, "Voice", SendVoiceSMSFragment.class, home.getString(R.string.sendSMS)},
                {R.id.navigation_reports, "Reports", DLRFragment.class, home.getString(R.string.deliveryReport)},
                {R.id.navigation_account, "Account", AccountFragment.class, home.getString(R.string.accountTitle)},
                {R.id.navigation_home, "Home", LandingPageFragment.class, "Home"}};
        // The landing page is shown before any tab is tapped.
        assertTrue(shown(home) instanceof LandingPageFragment);
        for (Object[] tab : tabs) {
            int id = (Integer) tab[0];
            home.findViewById(id).performClick();
            // Tab changes are posted, so the looper is idled before the fragment and title are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], bar.getMenu().findItem(id).getTitle().toString());
            assertEquals(tab[2], shown(home).getClass());
            // The title is trimmed before comparing, so spaces around it do not matter.
            assertEquals(tab[3], home.getTitle().toString().trim());
        }
    }

    @Test
    public void logoutClearsInfoAndClosesHome() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The logout entry is reached through the Account tab.
        home.findViewById(R.id.navigation_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.LogoutTxtView).performClick();
        Dialog confirm = waitForDialog(null);
        assertEquals(home.getString(R.string.confirmLogout), messageOf(confirm));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs whatever the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Every key in "Info" must be gone, not just the "logged" flag.
        assertTrue(home.getSharedPreferences("Info", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(home.isFinishing());
    }

    /** LandingPagePresenter's parsing: route names match in any case; an entry with an unknown route is skipped. */
    @Test
    public void balanceEntryWithUnknownRouteIsSkipped() {
        // Switches to a seeded account whose reply mixes the case of route names and includes an
        // entry with an unknown route.
        AppTestSupport.signedIn("routemix", "r0utem1x");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Waiting on the promo card shows the reply has been applied before the other cards are
        // read.
        waitFor(() -> text(home, R.id.txtPromoBal).equals("5"));
        assertEquals("90", text(home, R.id.txtOtpBal));
        assertEquals("01/01/2030", text(home, R.id.txtOtpVal));
        assertEquals("03/03/2030", text(home, R.id.txtPromoVal));
        // Cards with no matching entry keep "-".
        for (int id : new int[]{R.id.txtEntBal, R.id.txtScrubBal, R.id.txtIntrlBal, R.id.txtVoiceBal, R.id.txtEmailBal}) {
            assertEquals("-", text(home, id));
        }
    }

    /** A decimal or padded balance is shown as sent; an error reply or one without balances is reported. */
    @Test
    public void oddBalanceRepliesAreShownOrReported() throws Exception {
        // Uses a seeded account whose balances are a decimal and a padded value.
        AppTestSupport.signedIn("oddbal", "0ddb4l99");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // "12.5" is shown as sent, not rounded.
        waitFor(() -> text(home, R.id.txtOtpBal).equals("12.5"));
        assertEquals("200", text(home, R.id.txtPromoBal));

        // Only the next request to this path fails. Starting a new HomeActivity makes that
        // request.
        AppTestSupport.gateway().failNext("aios/fetchbalanceapi.php");
        // The new activity itself is not kept. Only the dialog it shows is checked, and strings
        // are read from the first activity.
        Robolectric.setupActivity(HomeActivity.class);
        Dialog error = waitForDialog(null);
        assertEquals(home.getString(R.string.ApiFailedError), messageOf(error));

        // Uses an account whose reply carries no balances, read by the activity started next.
        AppTestSupport.signedIn("nobal", "n0b4l4nc");
        Robolectric.setupActivity(HomeActivity.class);
        // Passing the earlier error dialog makes only a newer dialog match.
        assertEquals("No data found", messageOf(waitForDialog(error)));
    }

    /**
     * Reads the current text of a TextView in the activity.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment currently in the tab container.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
