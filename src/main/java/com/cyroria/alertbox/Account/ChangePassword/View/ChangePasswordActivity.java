/*
 * Provides the change-password screen: it reads the stored username and API password from private
 * preferences, checks the three password fields when the button is pressed, and hands valid input
 * to the presenter. The presenter answers through changePasswordSuccess, which turns the reply
 * into a success, network-error or warning dialog. One dialog builder is shared by every message;
 * each use overwrites its title, icon, message and button before a new dialog is created and
 * shown.
 */
package com.cyroria.alertbox.Account.ChangePassword.View;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.Account.ChangePassword.Presenter.changePasswordPresenter;
import com.cyroria.alertbox.R;

public class ChangePasswordActivity extends AppCompatActivity implements  changePasswordPresenter.ChangePasswordView{
    /**
     * The credentials are loaded once in onCreate, while the three password strings are captured
     * again from the fields on every click.
     */
    private String username,api_password,oldPassword,newPassword,confirmNewPassword;
    private changePasswordPresenter changePasswordPresenter;
    private Button changePasswordBtn;
    private AlertDialog.Builder builder;
    private TextInputEditText oldPasswordEditText,newPasswordeditText,confirmNewPasswordEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_change_password);

        builder=new AlertDialog.Builder(this);

        changePasswordPresenter=new changePasswordPresenter(this);


        // Both values are null when the Info preferences lack them, and they are passed on
        // unchanged to the request.
        SharedPreferences sharedPreferences=this.getSharedPreferences("Info",MODE_PRIVATE);
        username=sharedPreferences.getString("username",null);
        api_password= sharedPreferences.getString("apiPassword",null);




        oldPasswordEditText=findViewById(R.id.oldPassword);
        newPasswordeditText=findViewById(R.id.newPassword);
        confirmNewPasswordEditText=findViewById(R.id.confirmNewPassword);
        changePasswordBtn=findViewById(R.id.changePasswordBtn);

        changePasswordBtn.setOnClickListener(new changePasswordClickedListener());

    }

    class changePasswordClickedListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            oldPassword=oldPasswordEditText.getText().toString();
            newPassword=newPasswordeditText.getText().toString();
            confirmNewPassword=confirmNewPasswordEditText.getText().toString();


            // Checks run in a fixed order, and only the first one that fails is shown, with focus
            // moved to the field at fault. For example, old "x", new "abc" and an empty
            // confirmation reports the empty confirmation, not the short new password.
            if (oldPassword.length()==0){

                oldPasswordEditText.requestFocus();

                builder.setTitle("Warning")
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.OldPasswordEmpty)
                        .setPositiveButton("OK",null)
                        .create()
                        .show();

            }
            else if (newPassword.length()==0){

                newPasswordeditText.requestFocus();

                builder.setTitle("Warning")
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.NewPasswordEmpty)
                        .setPositiveButton("OK",null)
                        .create()
                        .show();
            }

            else if (confirmNewPassword.length()==0){

                confirmNewPasswordEditText.requestFocus();

                builder.setTitle("Warning")
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.ConfirmNewPasswordEmpty)
                        .setPositiveButton("OK",null)
                        .create()
                        .show();
            }

            else if (newPassword.length()<8){

                // Eight characters is the minimum. The confirmation's length needs no check of its
                // own, because the next rule requires it to equal the new password.
                newPasswordeditText.requestFocus();

                builder.setTitle("Warning")
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.PasswordMinLength)
                        .setPositiveButton("OK",null)
                        .create()
                        .show();

            }

            else if (newPassword.compareTo(confirmNewPassword)!=0){

                // compareTo returns 0 only for identical strings, so any difference, including
                // letter case, counts as a mismatch.
                confirmNewPasswordEditText.requestFocus();

                builder.setTitle("Warning")
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.newPasswordMismatch)
                        .setPositiveButton("OK",null)
                        .create()
                        .show();


            }

            else
            {

                // Reached only when all five checks pass; the old password is sent along with the
                // stored username and API password.
                changePasswordPresenter.changePassword(username,api_password,oldPassword,newPassword);

            }

        }
    }

    @Override
    public void changePasswordSuccess(String response) {
        // The reply is classified in order. Any reply containing success, in any case, wins. Next
        // comes the exact word failure, which the presenter sends when the call fails. Anything
        // else is shown verbatim as the warning text.
        if(response.toLowerCase().contains("success")){

            builder.setTitle("Success")
                    .setIcon(R.drawable.check)
                    .setMessage(R.string.passwordChangedSuccess)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();


        }else if (response.compareToIgnoreCase("failure")==0) {

            builder.setTitle("Network Error")
                    .setIcon(R.drawable.error)
                    .setMessage(R.string.ApiFailedError)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();


        }else{

            builder.setTitle("Warning")
            .setIcon(R.drawable.warning)
            .setMessage(response)
            .setPositiveButton("OK",null)
            .create()
            .show();

        }

    }
}
