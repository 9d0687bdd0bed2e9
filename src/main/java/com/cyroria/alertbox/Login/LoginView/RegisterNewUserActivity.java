/*
 * Runs sign-up as a chain of presenter calls whose answers come back through the RegisterUserView
 * callbacks: the public IP is requested on start, the send button checks the number and asks the
 * server whether it is free, an available reply triggers a six-digit OTP sent by SMS, and the
 * verify button compares the typed OTP before registering. The mobile number, OTP and IP are kept
 * in fields between these steps. The progress dialog is shown before each request and dismissed at
 * the top of each callback.
 */
package com.cyroria.alertbox.Login.LoginView;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyroria.alertbox.AlertboxUtils;
import com.cyroria.alertbox.Login.LoginPresenter.RegisterNewUserPresenter;
import com.cyroria.alertbox.R;

import java.security.SecureRandom;

/**
 * Sign-up with a mobile number, which becomes the username: the number is checked with the
 * server, an OTP is sent to it by SMS, and the right OTP registers it. The OTP account, its API
 * password, sender ID, route priority and the registration domain are resource settings.
 */
public class RegisterNewUserActivity extends AppCompatActivity implements RegisterNewUserPresenter.RegisterUserView {

    private RegisterNewUserPresenter registerNewUserPresenter;
    private AlertDialog.Builder alertDialog;
    private ProgressDialog progressDialog;
    private TextInputEditText mobileNumberEditText;
    private TextInputEditText otpEditText;
    private TextInputLayout otpLayout;
    private Button sendOtpBtn;
    private Button verifyOtpBtn;
    /**
     * Set only after the number passes validation; the SMS and registration both use this stored
     * value, not the current text of the box.
     */
    private String mobileNumber;
    /**
     * Null until an available reply arrives, so verifying before any OTP was sent always fails.
     */
    private String otp;
    /**
     * Filled when the IP reply arrives; if registration runs before that, null is passed on.
     */
    private String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new_user);
        setTitle("Register");

        registerNewUserPresenter = new RegisterNewUserPresenter(this);
        alertDialog = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        mobileNumberEditText = findViewById(R.id.registerMobileNumber);
        otpLayout = findViewById(R.id.registerOtpLayout);
        otpEditText = findViewById(R.id.registerOtp);
        sendOtpBtn = findViewById(R.id.btn_send_otp);
        verifyOtpBtn = findViewById(R.id.btn_verify_otp);

        sendOtpBtn.setOnClickListener(new sendOtpBtnClickedListener());
        verifyOtpBtn.setOnClickListener(new verifyOtpBtnClickedListener());

        registerNewUserPresenter.getPublicIpAddress();
    }

    @Override
    public void fetchIpAddress(String publicIpAddress) {
        ipAddress = publicIpAddress;
    }

    @Override
    public void usernamecheck(String response) {
        hideProgressBar();
        // Lower-cased so the match ignores case; the second test is needed because "not available"
        // itself contains "available", so "Number not available" is refused while "Number
        // available" passes.
        String reply = response.toLowerCase();
        if (reply.contains("available") && !reply.contains("not available")) {
            // nextInt(900000) gives 0 to 899999, so adding 100000 yields 100000 to 999999, always
            // six digits; a draw of 42, for instance, gives "100042".
            otp = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            showProgressBar();
            registerNewUserPresenter.sendOtpSms(getString(R.string.otpAccount),
                    getString(R.string.otpApiPassword),
                    getString(R.string.otpSenderId),
                    mobileNumber,
                    "Your Alertbox OTP is " + otp,
                    getResources().getInteger(R.integer.otpPriority));
        } else {
            // Any other reply, including an error text, is shown to the user unchanged.
            alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                    .setMessage(response)
                    .setPositiveButton("OK", null).create().show();
        }
    }

    @Override
    public void otpSmsSuccess(boolean response) {
        hideProgressBar();
        if (response) {
            // The OTP box and verify button appear only after a successful send.
            otpLayout.setVisibility(View.VISIBLE);
            verifyOtpBtn.setVisibility(View.VISIBLE);
            alertDialog.setIcon(R.drawable.check).setTitle("OTP sent")
                    .setMessage("An OTP has been sent by SMS to " + mobileNumber)
                    .setPositiveButton("OK", null).create().show();
        } else {
            alertDialog.setIcon(R.drawable.error).setTitle("Error")
                    .setMessage("The OTP could not be sent. Please try again.")
                    .setPositiveButton("OK", null).create().show();
        }
    }

    @Override
    public void registrationSuccess(String register) {
        hideProgressBar();
        // Success is judged by the word "success" anywhere in the reply, ignoring case.
        if (register.toLowerCase().contains("success")) {
            alertDialog.setIcon(R.drawable.check).setTitle("Success")
                    .setMessage(register)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } else {
            alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                    .setMessage(register)
                    .setPositiveButton("OK", null).create().show();
        }
    }

    @Override
    public void apiFailure() {
        hideProgressBar();
        alertDialog.setTitle("Error").setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK", null).create().show();
    }

    public void showProgressBar() {
        progressDialog.setTitle("Register");
        progressDialog.setMessage("please wait. We are processing your data");
        // Outside touches do not close the dialog; Back still can, since only
        // setCanceledOnTouchOutside is used.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void hideProgressBar() {
        progressDialog.dismiss();
    }

    class sendOtpBtnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String number = mobileNumberEditText.getText().toString().trim();
            if (number.length() == 0) {
                mobileNumberEditText.requestFocus();
                alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                        .setMessage("Mobile number cannot be empty")
                        .setPositiveButton("OK", null).create().show();
            } else if (AlertboxUtils.isNumbersOnly(number) != 1 || number.length() != 10) {
                mobileNumberEditText.requestFocus();
                alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                        .setMessage("Please enter a valid 10 digit mobile number")
                        .setPositiveButton("OK", null).create().show();
            } else {
                mobileNumber = number;
                showProgressBar();
                registerNewUserPresenter.checkusername(mobileNumber);
            }
        }
    }

    class verifyOtpBtnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String enteredOtp = otpEditText.getText().toString().trim();
            // A null otp short-circuits so equals is never called on null; the typed OTP is
            // trimmed before the exact string compare.
            if (otp == null || !otp.equals(enteredOtp)) {
                otpEditText.requestFocus();
                alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                        .setMessage("The OTP entered is wrong")
                        .setPositiveButton("OK", null).create().show();
            } else {
                showProgressBar();
                registerNewUserPresenter.registerNewUser(getString(R.string.registerDomain), ipAddress, mobileNumber);
            }
        }
    }
}
