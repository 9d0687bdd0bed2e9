/*
 * Fills a home screen with the account's balance and validity for each messaging route and offers
 * call and email contact actions. onCreateView inflates the layout, creates a LandingPagePresenter
 * with this fragment as its view, reads stored credentials and asks the presenter for balances,
 * then looks up the labels and attaches click listeners. The LandingPageView callbacks
 * showBalanceAndValidityToCard and apiFailure update labels or show alerts. The call button checks
 * the CALL_PHONE permission first, and onRequestPermissionsResult places the call once it is
 * granted. The shared builder field serves the no-data, error and permission dialogs.
 */
package com.cyroria.alertbox.HomePage.HomeView;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.cyroria.alertbox.HomePage.Model.BalanceResponseModel;
import com.cyroria.alertbox.HomePage.Presenter.LandingPagePresenter;
import com.cyroria.alertbox.R;

/**
 * Implements LandingPageView so the presenter, built with this fragment, has somewhere to deliver
 * balance data or report a failed request.
 */
public class LandingPageFragment extends Fragment implements LandingPagePresenter.LandingPageView {

    /**
     * Created fresh in each onCreateView with this fragment as its view.
     */
    private LandingPagePresenter landingPagePresenter;

    //call and email button
    private ImageView emailImageView;
    private ImageView callImageView;

    //Balance and validity text view
    private TextView textOtpBal;
    /**
     * Each balance label is filled only by the entry whose route name matches it in
     * showBalanceAndValidityToCard, and otherwise keeps its layout text.
     */
    private TextView textPromoBal;
    private TextView textScrubBal;
    private TextView textEnterpBal;
    private TextView textIntrlBal;
    private TextView textVoiceBal;
    private TextView textEmailBal;

    //validity for all routes
    private TextView txtOtpVal;
    /**
     * Validity labels are paired one to one with the balance labels above and are set from the
     * same entry.
     */
    private TextView txtPromoValidity;
    private TextView txtScrubValidity;
    private TextView txtEntValidity;
    private TextView txtIntrlValidity;
    private TextView txtVoiceValidity;
    private TextView txtEmailValidity;

    private ProgressBar progressBar;

    //Cards for all the routes
    private CardView otpCard;
    private CardView promoCard;
    private CardView scrubCard;
    private CardView enterpriseCard;
    private CardView voiceCard;
    private CardView emailCard;
    private CardView intlCard;

    /**
     * One dialog builder shared by the error and permission dialogs. Its settings carry
     * over between uses, so a dialog that sets no icon shows whatever icon the last use set.
     * IntrlClickListener replaces this field with a new builder, so later uses start from that
     * one.
     */
    private AlertDialog.Builder builder;

    /**
     * Read from the "Info" preferences in onCreateView. It is null when that key was never stored
     * and is passed to the presenter unchanged.
     */
    private String username;

    private String api_password;


    /**
     * Request code sent with the CALL_PHONE request. onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private int CALL_PHONE_CODE = 1;

    //This view is declared to use this view in another nested class
    private View view;

    public LandingPageFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached to the container here, since the fragment framework adds the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        progressBar = new ProgressBar(getActivity());
        // Built from the inflated view's context and reused by the dialogs that do not make their
        // own builder.
        builder = new AlertDialog.Builder(view.getContext());
        landingPagePresenter = new LandingPagePresenter(this);


        getActivity().setTitle("Home                               ");

        //get the username and password for making an api call
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Info", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username", null);
        api_password = sharedPreferences.getString("apiPassword", null);

        // Starts the balance request with whatever credentials were found, including nulls.
        landingPagePresenter.getApiBalVal(username, api_password);

        callImageView = view.findViewById(R.id.callButton);
        callImageView.setOnClickListener(new callClickedListener());

        emailImageView = view.findViewById(R.id.emailBtn);
        emailImageView.setOnClickListener(new emailClickedListner());

        textOtpBal = view.findViewById(R.id.txtOtpBal);
        textPromoBal = view.findViewById(R.id.txtPromoBal);
        textScrubBal = view.findViewById(R.id.txtScrubBal);
        textEnterpBal = view.findViewById(R.id.txtEntBal);
        textIntrlBal = view.findViewById(R.id.txtIntrlBal);
        textVoiceBal = view.findViewById(R.id.txtVoiceBal);
        textEmailBal = view.findViewById(R.id.txtEmailBal);

        txtOtpVal = view.findViewById(R.id.txtOtpVal);
        txtPromoValidity = view.findViewById(R.id.txtPromoVal);
        txtScrubValidity = view.findViewById(R.id.txtScrubVal);
        txtEntValidity = view.findViewById(R.id.txtEntVal);
        txtIntrlValidity = view.findViewById(R.id.txtIntrlVal);
        txtVoiceValidity = view.findViewById(R.id.txtVoiceVal);
        txtEmailValidity = view.findViewById(R.id.txtEmailVal);

        // Every route card gets its own listener class that shows a fixed information dialog and
        // leaves the balance data alone.
        otpCard = view.findViewById(R.id.otpLayout);
        otpCard.setOnClickListener(new OtpImgClickListener());

        promoCard = view.findViewById(R.id.promoLayout);
        promoCard.setOnClickListener(new PromoImgClickListener());

        enterpriseCard = view.findViewById(R.id.enterpriseLayout);
        enterpriseCard.setOnClickListener(new EnterpriseClickListener());

        scrubCard = view.findViewById(R.id.scrubLayout);
        scrubCard.setOnClickListener(new ScrubClickListener());

        voiceCard = view.findViewById(R.id.voiceLayout);
        voiceCard.setOnClickListener(new VoiceClickListener());

        emailCard=view.findViewById(R.id.emailLayout);
        emailCard.setOnClickListener(new EmailClickListener());

        intlCard=view.findViewById(R.id.intrlLayout);
        intlCard.setOnClickListener(new IntrlClickListener());

        return view;
    }

    /**
     * Matches each entry to a pair of labels by route name, ignoring case, so "otp" and "OTP" both
     * fill the OTP labels. Entries with any other route name are skipped. If a route appears
     * twice, the later entry overwrites the earlier one.
     */
    @Override
    public void showBalanceAndValidityToCard(BalanceResponseModel[] balanceResponseModels) {
        // A null array means no balances came back, so an alert is shown and no labels change. An
        // empty array shows no alert and also leaves every label unchanged.
        if (balanceResponseModels == null) {

            // Uses the shared builder. The icon, cancelable flag and OK button are set explicitly
            // so this alert looks the same whatever used the builder before.
            builder.setTitle("Alert");
            builder.setIcon(R.drawable.error);
            builder.setMessage("No data found");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {

            for (int i = 0; i < balanceResponseModels.length; i++) {
                if (balanceResponseModels[i].getRoute().compareToIgnoreCase("OTP") == 0) {
                    // Balance is shown as the server sent it. For example, 1500 shows as "1500".
                    textOtpBal.setText(balanceResponseModels[i].getBalance());
                    txtOtpVal.setText(balanceResponseModels[i].getValidity());
                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("Enterprise") == 0) {
                    textEnterpBal.setText(balanceResponseModels[i].getBalance());
                    txtEntValidity.setText(balanceResponseModels[i].getValidity());

                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("Voice") == 0) {
                    textVoiceBal.setText(balanceResponseModels[i].getBalance());
                    txtVoiceValidity.setText(balanceResponseModels[i].getValidity());
                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("Scrub") == 0) {
                    textScrubBal.setText(balanceResponseModels[i].getBalance());
                    txtScrubValidity.setText(balanceResponseModels[i].getValidity());
                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("Email") == 0) {
                    textEmailBal.setText(balanceResponseModels[i].getBalance());
                    txtEmailValidity.setText(balanceResponseModels[i].getValidity());
                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("Promo") == 0) {
                    textPromoBal.setText(balanceResponseModels[i].getBalance());
                    txtPromoValidity.setText(balanceResponseModels[i].getValidity());
                } else if (balanceResponseModels[i].getRoute().compareToIgnoreCase("intl") == 0) {
                    textIntrlBal.setText(balanceResponseModels[i].getBalance());
                    txtIntrlValidity.setText(balanceResponseModels[i].getValidity());
                }
            }
        }
    }

    /**
     * Handles only the CALL_PHONE request. An empty grantResults array, for example from an
     * interrupted request, counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CALL_PHONE_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is a fixed long turned into a "tel:" URI by string concatenation.
                // ACTION_CALL places the call directly, which is why the permission must already
                // be granted.
                intent.setData(Uri.parse("tel:" + 910000000000L));
                startActivity(intent);
            } else {
                // On denial no call is made. Clicking the call button again starts the check over.
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * When the platform says a rationale should be shown, it first shows an explanation dialog
     * whose OK sends the request. Otherwise it requests the permission at once. Both paths use the
     * same request code, so the result reaches the same handler.
     */
    private void requestPhonePermission (){
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)){
            // This chain sets no icon, so the shared builder's earlier icon, if any, appears on
            // this dialog.
            builder.setTitle("Permission Needed")
                    .setMessage("This permission is needed to make a call from the app")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //code for ok button click
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_CODE);
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog. No request is made, so no call is placed.
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, CALL_PHONE_CODE);
        }
    }

    /**
     * Reuses the shared builder and sets the error icon and OK button itself, as the no-data alert
     * does.
     */
    @Override
    public void apiFailure() {
        builder.setTitle("Error")
                .setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK", null)
                .create()
                .show();

    }

    //listener when the email button in the landing page fragment is clicked
    class emailClickedListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new builder, so no icon or cancel button is left over from the shared one.
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Contact Sales")
                    .setMessage(R.string.emailAlertbox)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }

    //listener when the call button in the landing page fragment is clicked
    class callClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The permission is checked on every click because the user can revoke it at any time.
            // When it is held, the call starts without any dialog.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + 910000000000L));
                startActivity(intent);
            }
        }
    }

    //international messaging information
    class IntrlClickListener implements View.OnClickListener{

        /**
         * Unlike the other card listeners, this assigns the shared field instead of a local
         * variable. Every later use of the field starts from this builder, with the international
         * title, message and icon already set.
         */
        @Override
        public void onClick(View v) {
            builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("International SMS");
            builder.setMessage(R.string.InternationalAlertMessage);
            builder.setIcon(R.drawable.icon_international);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }

    /**
     * Explains the email route's card. It is separate from emailClickedListner, which serves the
     * contact button.
     */
    class EmailClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A local builder, so nothing set here leaks into the shared field's dialogs.
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Email SMS");
            builder.setMessage(R.string.EmailAlertMessage);
            builder.setIcon(R.drawable.email);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }

    /**
     * Shows the voice route's information from a local builder with its own icon.
     */
    class VoiceClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Voice SMS");
            builder.setMessage(R.string.VoiceAlertMessage);
            builder.setIcon(R.drawable.icon_voice);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }
    //scrub information
    class ScrubClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Scrub SMS");
            builder.setMessage(R.string.ScrubAlertMessage);
            builder.setIcon(R.drawable.icon_scrub);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }


    //enterprise information
    class EnterpriseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v){
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Enterprise sms");
            builder.setMessage(R.string.EnterpriseAlertMessage);
            builder.setIcon(R.drawable.icon_enterprise);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }
    //promo image information
    class PromoImgClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("Promomtional SMS");
            builder.setMessage(R.string.PromoAlertMessage);
            builder.setIcon(R.drawable.icon_promotions);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }
    //otp image information
    class OtpImgClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
            builder.setTitle("OTP SMS");
            builder.setMessage(R.string.OtpAlertMessage);
            builder.setIcon(R.drawable.icon_otp);
            builder.setPositiveButton("OK",null);
            builder.create().show();
        }
    }

}
