/*
 * Lets a signed-in user view and edit their profile and, for number-based accounts, change their
 * username. On creation it reads the stored username and API password from the "Info" preferences,
 * asks the presenter for the profile, and wires two buttons whose listeners check the input before
 * handing it to the presenter. The presenter is built with this activity as its view, so its
 * results come back through the overridden callbacks, which fill the fields or show a dialog. One
 * shared dialog builder serves every message, and each use resets its title, message, icon and
 * button.
 */
package com.cyroria.alertbox.Account.UpdateUserInfo.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.Account.UpdateUserInfo.Model.updateUserInfoModel;
import com.cyroria.alertbox.Account.UpdateUserInfo.Presenter.updateInfoPresenter;
import com.cyroria.alertbox.Login.LoginView.LoginActivity;
import com.cyroria.alertbox.R;

public class updateInfoActivity extends AppCompatActivity implements updateInfoPresenter.UpdateInfoView {

    private Button updateUsernameBtn;
    private Button updateInfoBtn;
    private TextInputEditText usernameEditText;
    private TextInputEditText firstName,lastName,emailAddress,mobileEditText,city,country;
    private AlertDialog.Builder builder;
    /**
     * Credentials read from preferences in onCreate and passed with every presenter request; each
     * is the text "null" when its key is missing.
     */
    private String username,api_password;
    /**
     * Last text submitted from the username field, read by the username click handler.
     */
    private String updatedUsername;

    private updateInfoPresenter updateInfoPresenter;
    SharedPreferences sharedPreferences;
    String SHARED_PREF_NAME = "Info";

    /**
     * Values copied from the fields by the update listener just before its checks, so they always
     * reflect the most recent click.
     */
    private String fName,lName,email,mobileNo,cityStr,countryStr;

    /**
     * Shows the generic API error; unlike the other callbacks it receives no server text to
     * display.
     */
    @Override
    public void apiFailure() {
        builder.setTitle("Error").setMessage(R.string.ApiFailedError).setIcon(R.drawable.error).setPositiveButton("OK", null).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        setTitle(getString(R.string.updateInfoTitle));

        builder = new AlertDialog.Builder(this);
        updateInfoPresenter = new updateInfoPresenter(this);

        // The same "Info" file the account screen clears on logout, opened through the application
        // context.
        sharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_NAME,MODE_PRIVATE);
        username = sharedPreferences.getString("username","null");
        api_password = sharedPreferences.getString("apiPassword","null");

        // Requests the profile; its values reach showProfileInfo, which writes into the field
        // views looked up below.
        updateInfoPresenter.showProfile(username,api_password);
        usernameEditText = findViewById(R.id.usernameEditText);
        mobileEditText = findViewById(R.id.mobileNumberEditText);

        updateUsernameBtn = findViewById(R.id.updateUsernameBtn);
        updateInfoBtn = findViewById(R.id.updateBtn);
        firstName = findViewById(R.id.firstNameEditText);
        lastName = findViewById(R.id.lastNameEditText);
        emailAddress = findViewById(R.id.emailaddressEditText);
        city = findViewById(R.id.location);
        country = findViewById(R.id.countryEditText);

        updateUsernameBtn.setOnClickListener(new UpdateUsernameClickedListener());
        updateInfoBtn.setOnClickListener(new updateUserInfoClickedListener() );

        usernameEditText.setText(username);
        // Only an all-digit username may be edited: a stored "9876543210" enables the field and is
        // also copied into the mobile field, while "null" (nothing stored) or "abc" locks both the
        // field and its button.
        if(!TextUtils.isDigitsOnly(username)) {
            updateUsernameBtn.setEnabled(false);
            usernameEditText.setEnabled(false);
        }
        else {
            usernameEditText.setEnabled(true);
            mobileEditText.setText(username);
        }
    }


    class UpdateUsernameClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            updatedUsername = usernameEditText.getText().toString();
            // Only emptiness is checked; any non-empty text, even the current name, goes to the
            // presenter along with the old name and password.
            if (updatedUsername.length() == 0) {
                usernameEditText.requestFocus();
                builder.setTitle("Alert").setMessage(R.string.usernameFieldEmptyError).setIcon(R.drawable.warning).setPositiveButton("OK", null).create().show();
            }
            else {
                updateInfoPresenter.updateUsername(username,api_password,updatedUsername);
            }
        }
    }

    @Override
    public void usernameChanged(String result) {
        // The match is case-sensitive: a reply holding "success" counts, while one holding only
        // "Success" takes the error branch.
        if (result.contains("success")){
            builder.setTitle("success").setMessage(result).setIcon(R.drawable.check).setPositiveButton("OK",null).create().show();
            // Every stored preference, credentials included, is erased with a synchronous commit
            // before the login screen opens, so the old username is not reused.
            sharedPreferences.edit().clear().commit();
            startActivity(new Intent(updateInfoActivity.this,LoginActivity.class));
        }
        else{
            builder.setTitle("Error").setIcon(R.drawable.error).setMessage(result).setPositiveButton("OK",null).create().show();
        }
    }

    /**
     * A null value leaves whatever that field already shows, so a partial profile overwrites only
     * the fields it carries.
     */
    @Override
    public void showProfileInfo(updateUserInfoModel getProfile) {
        if (getProfile.getFirstname() != null)
            firstName.setText(getProfile.getFirstname());

        if (getProfile.getLastname() != null)
            lastName.setText(getProfile.getLastname());

        if (getProfile.getEmailAddress() != null)
            emailAddress.setText(getProfile.getEmailAddress());

        // A phone number from the server can replace the username that onCreate copies into this
        // field.
        if (getProfile.getPhoneNumber() != null)
            mobileEditText.setText(getProfile.getPhoneNumber());

        if (getProfile.getCity() != null)
            city.setText(getProfile.getCity());

        if (getProfile.getCountry() != null)
            country.setText(getProfile.getCountry());
    }

    @Override
    public void updateProfileInfo(String result) {
        // Only the exact word "failure", ignoring case, shows the generic API error. Any other
        // reply is shown verbatim, with the check icon when it holds "success".
        if (result.compareToIgnoreCase("failure") == 0) {
            builder.setTitle("Failed").setIcon(R.drawable.error).setMessage(R.string.ApiFailedError).setPositiveButton("OK", null).create().show();
        }
        else {
            builder.setTitle("Update Profile").setIcon(result.toLowerCase().contains("success") ? R.drawable.check : R.drawable.error).setMessage(result).setPositiveButton("OK", null).create().show();
        }
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its warning; the update is sent only when every check passes.
     */
    class updateUserInfoClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fName = firstName.getText().toString();
            lName = lastName.getText().toString();
            email = emailAddress.getText().toString();
            mobileNo = mobileEditText.getText().toString();
            cityStr = city.getText().toString();
            countryStr = country.getText().toString();

            if (fName.length() == 0) {
                firstName.requestFocus();
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.FirstNameEmpty).setPositiveButton("OK",null).create().show();
            }
            else if(lName.length() == 0) {
                lastName.requestFocus();
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.LastNameEmpty).setPositiveButton("OK",null).create().show();
            }
            else if(email.length() == 0) {
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.EmailEmpty).setPositiveButton("OK",null).create().show();
                emailAddress.requestFocus();
            }
            else if (mobileNo.length() == 0) {
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.MobileEmpty).setPositiveButton("OK", null).create().show();
                mobileEditText.requestFocus();
            }
            else if (mobileNo.length() < 10) {
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.MobileNoInvalid).setPositiveButton("OK", null).create().show();
                mobileEditText.requestFocus();
            }
            else if(cityStr.length() == 0) {
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.CityEmpty).setPositiveButton("OK",null).create().show();
                city.requestFocus();
            }
            else if(countryStr.length() == 0) {
                builder.setTitle("Warning").setIcon(R.drawable.warning).setMessage(R.string.CountryEmpty).setPositiveButton("OK", null).create().show();
                country.requestFocus();
            }
            else {
                // The stored username and password, not the username field, identify the account
                // being updated.
                updateInfoPresenter.updateProfile(username,api_password,fName,lName,email,mobileNo,cityStr,countryStr);
            }
        }
    }
}
