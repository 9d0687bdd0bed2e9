/*
 * Lets a user request a password reset by username. The button listener checks the entry, shows a
 * spinner dialog and passes the username to the presenter, which reports back through
 * forgotPasswordResponse or apiFailure. Both callbacks dismiss the spinner before showing a result
 * dialog, so showProgressBar has to run before the presenter call. Every dialog here comes from
 * one shared AlertDialog.Builder, and each use sets icon, title, message and button again, so no
 * earlier values carry over.
 */
package com.cyroria.alertbox.Login.LoginView;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.Login.LoginModel.forgotPasswordModel;
import com.cyroria.alertbox.Login.LoginPresenter.ForgotPasswordPresenter;
import com.cyroria.alertbox.R;

public class ForgotPasswordActivity extends AppCompatActivity implements ForgotPasswordPresenter.ForgotPasswordView {

    private ForgotPasswordPresenter forgotPasswordPresenter;
    private AlertDialog.Builder alertDialog;
    private ProgressDialog progressDialog;
    private TextInputEditText usernameEditText;
    private Button getPasswordBtn;
    private String usernameTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The presenter gets this activity as its view, and that is how its replies come back to
        // forgotPasswordResponse and apiFailure.
        forgotPasswordPresenter = new ForgotPasswordPresenter(this);
        alertDialog = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        usernameEditText = findViewById(R.id.usernameForgotPassword);
        getPasswordBtn = findViewById(R.id.btn_get_password);

        getPasswordBtn.setOnClickListener(new getPasswordBtnClickedListener());
    }

    @Override
    public void forgotPasswordResponse(forgotPasswordModel forgotPasswordModel) {
        hideProgressBar();
        // The status match ignores case, so "Success" or "SUCCESS" also take this branch; any
        // other status shows the server description as a warning instead.
        if (forgotPasswordModel.getStatus().compareToIgnoreCase("success") == 0) {
            alertDialog.setIcon(R.drawable.check).
                    setTitle("Success")
                    .setMessage(forgotPasswordModel.getDescription())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login screen opens as a new activity on top; this activity is
                            // not finished and stays in the back stack.
                            startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                        }
                    }).create().show();
        } else {
            alertDialog.setIcon(R.drawable.warning).
                    setTitle("Warning")
                    .setMessage(forgotPasswordModel.getDescription())
                    .setPositiveButton("OK", null).create().show();
        }
    }

    @Override
    public void apiFailure() {
        hideProgressBar();
        // The message text comes from a string resource, not from the server, because no response
        // body is available on failure.
        alertDialog.setTitle("Error").setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK", null).create().show();
    }

    public void showProgressBar() {
        progressDialog.setTitle("welcome back !");
        progressDialog.setMessage("please wait. We are processing your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The background thread sleeps in 200 ms steps and ends once the dialog is dismissed or
        // its progress passes the maximum.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (progressDialog.isShowing() && progressDialog.getProgress() <= progressDialog.getMax()) {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Handler() {
            public void HandleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);
            }
        };
    }

    public void hideProgressBar() {
        progressDialog.dismiss();
    }

    class getPasswordBtnClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            usernameTxt = usernameEditText.getText().toString();
            // Only a zero-length entry is rejected; text made only of spaces is sent to the
            // presenter unchanged.
            if (usernameTxt.length()==0){
                alertDialog.setIcon(R.drawable.warning).setTitle("Warning")
                        .setMessage(" Username cannot be empty")
                        .setPositiveButton("OK", null).create().show();
            }else {
                // The spinner is shown before the request so that the callbacks' hideProgressBar
                // has a dialog to dismiss.
                showProgressBar();
                forgotPasswordPresenter.sendPassword(usernameTxt);
            }

        }
    }
}
