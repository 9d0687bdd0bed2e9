/*
 * Shows the about screen: it renders a fixed block of HTML icon credits with tappable links into
 * one text view and fills another with the app's version name, read from the package manager. All
 * the work happens once in onCreate, after the layout is set, so the view lookups find their
 * targets.
 */
package com.cyroria.alertbox.Account.About.View;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyroria.alertbox.R;

public class aboutActivity extends AppCompatActivity {

    private AlertDialog.Builder alertDialog;

    private TextView iconCredits,licenses,versionName;

    /**
     * HTML credit markup with anchor tags; Html.fromHtml turns it into styled text with URL spans
     * before it is set on the credits view.
     */
    private String credits="<div><em>Icons made by <a title=\"Icon Pond\" href=\"https://www.flaticon.com/authors/popcorns-arts\">Icon Pond</a>,</em><em>&nbsp;<a title=\"Alfredo Hernandez\" href=\"https://www.flaticon.com/authors/alfredo-hernandez\">Alfredo Hernandez</a>,&nbsp;</em><em><a title=\"Freepik\" href=\"https://www.flaticon.com/authors/freepik\">Freepik</a>,&nbsp;</em><em><a title=\"Flat Icons\" href=\"https://www.flaticon.com/authors/flat-icons\">Flat Icons,&nbsp;</a></em><em><a title=\"itim2101\" href=\"https://www.flaticon.com/authors/itim2101\">itim2101,&nbsp;</a></em><em><a title=\"Google\" href=\"https://www.flaticon.com/authors/google\">Google,&nbsp;</a></em><em><a title=\"Smashicons\" href=\"https://www.flaticon.com/authors/smashicons\">Smashicons</a> from <a title=\"Flaticon\" href=\"https://www.flaticon.com/\">www.flaticon.com</a></em></div>\n";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_about);

        alertDialog=new AlertDialog.Builder(this);
        versionName=findViewById(R.id.versionName);
        iconCredits=findViewById(R.id.creditsIcon);

        iconCredits.setText(Html.fromHtml(credits));
        // Without LinkMovementMethod the URL spans would still be drawn, but tapping them would
        // not open the links.
        iconCredits.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            
            // Flags 0 asks only for the basic package info, and the lookup is for this app's own
            // package name.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionName.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps whatever text the layout gave it, and
            // the stack trace is only printed.
            e.printStackTrace();
        }
    }



}
