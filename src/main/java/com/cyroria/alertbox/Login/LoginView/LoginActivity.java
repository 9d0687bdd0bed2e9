/*
 * Signs a user in with two network requests and keeps the result in the private "Info"
 * preferences. The login button checks both fields, calls presenter.userLogin and shows a spinner.
 * handlingLoginResponse then either saves the username and asks the presenter for the API password
 * with the same credentials, or turns the reply into an error dialog. savingApiPassword stores
 * that password, sets the "logged" flag and opens HomeActivity, and onCreate reads the flag to
 * jump to home on later launches.
 */
package com.cyroria.alertbox.Login.LoginView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyroria.alertbox.HomePage.HomeView.HomeActivity;
import com.cyroria.alertbox.Login.LoginPresenter.LoginPresenter;
import com.cyroria.alertbox.R;

public class LoginActivity extends Activity implements LoginPresenter.userView {

    private EditText userName;
    private EditText passWord;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private LoginPresenter presenter;
    private String ApiPassword;
    /**
     * The username and password are kept in fields because the second request, made from
     * handlingLoginResponse, needs them after the click handler has returned.
     */
    private String username;
    private String password1;
    private TextView versionName;
    private TextView registerTxt;
    private Button forgotPasswordBtn;

    /**
     * onCreate, handlingLoginResponse and savingApiPassword must all use this one name to see the
     * same "username", "apiPassword" and "logged" keys.
     */
    private static final String SHARED_PREF_NAME = "Info";
    /**
     * These texts must match the server reply exactly, because the switch in handlingLoginResponse
     * compares whole strings with case.
     */
    private static final String FAILURE_INACTIVEACCOUNT="sorry, your account is not active";
    private static final String FAILURE_LOGINATTEMPTS="Above 50 failed login attempt detected, Please contact administrator!";
    private static final String FAILURE_WRONGINFO="wrong username or password.";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login2);
        builder = new AlertDialog.Builder(this);
        //shared prefs to store username and apiPassword
        SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_NAME,MODE_PRIVATE);
        //progress dialog
        progressDialog=new ProgressDialog(this);
        //button
        Button loginButton=findViewById(R.id.LoginBtn);
        //presenter
        presenter = new LoginPresenter(this);
        //editTexts
        userName=findViewById(R.id.username);
        passWord=findViewById(R.id.password);

        forgotPasswordBtn = findViewById(R.id.btn_forgot_password);
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPasswordIntent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(forgotPasswordIntent);
            }
        });

        registerTxt=findViewById(R.id.registerTxt);
        registerTxt.setOnClickListener(new registerNewUserClickListener());

        //Getting the application's version name
        versionName=findViewById(R.id.versionName);
        try {
            // The version comes from this package's info; if the lookup throws, the stack trace is
            // printed and the TextView keeps its layout text.
            String versionNameText = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionName.setText(versionNameText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When "logged" is true, HomeActivity starts at once, but this activity still finishes its
        // setup and stays below it in the back stack.
        if (sharedPreferences.getBoolean("logged",false)){
            startActivity(new Intent(this,HomeActivity.class));
        }

        //on click login button listener
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                username = userName.getText().toString();
                password1 = passWord.getText().toString();
                // The trimmed check makes whitespace-only fields count as empty, though the
                // untrimmed text is what gets sent. Each early return skips showProgressBar, so no
                // spinner appears on a validation error.
                if (username.trim().length() == 0) {
                    userName.setError("Username is not entered");
                    userName.requestFocus();
                    return;
                } else if(password1.trim().length()==0){
                    passWord.setError("Password is not entered");
                    passWord.requestFocus();
                    return;
                }
                else {
                    if (username != null && password1 != null)
                        presenter.userLogin(username, password1);

                }
                // This is reached only after userLogin has been called, so the spinner stays up
                // until one of the callbacks dismisses it.
                showProgressBar();
            }
        });

        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //checking if button is enter key
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the simulated click.
                return false;
            }
        });
    }

    @Override
    public void showProgressBar() {
        progressDialog.setTitle("welcome back !");
        progressDialog.setMessage("please wait. We are processing your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The polling thread sleeps in 200 ms steps while the dialog is showing and
                    // progress has not passed its maximum.
                    while (progressDialog.isShowing() && progressDialog.getProgress()<=progressDialog.getMax()){
                        Thread.sleep(200);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }).start();
        new Handler(){
            public void HandleMessage(Message msg){
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);
            }
        };
    }

    @Override
    public void hideProgressBar() {
        progressDialog.dismiss();
    }

    @Override
    public void handlingLoginResponse(String jsonResponse) {


        // Any reply containing "success" anywhere, such as "success:...", counts as a successful
        // login; every other reply goes to the switch below.
        if(jsonResponse.contains("success")){
            //storing the username in shared prefs; the password is not kept (one kept before is removed)
            SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_NAME,MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("username",username);
            editor.remove("password");
            editor.apply();

            // The spinner stays up here; savingApiPassword dismisses it when the second reply
            // arrives.
            presenter.getApiPassword(username,password1);

        }else {
            AlertDialog.Builder builder1=new AlertDialog.Builder(this);
            // The spinner is dismissed before any error dialog is built, for every failure case.
            hideProgressBar();
            // A switch on a String uses equals, so a reply like "Wrong username or password." with
            // a capital W misses FAILURE_WRONGINFO and falls to the default message.
            switch (jsonResponse){
                case FAILURE_INACTIVEACCOUNT:
                    builder1.setIcon(R.drawable.error);
                    builder1.setMessage("Sorry,Your Accounty is not Active");
                    builder1.setTitle("Oops..!");
                    builder1.setPositiveButton("OK",null);
                    builder1.setCancelable(true);
                    builder1.create().show();
                    break;
                case FAILURE_LOGINATTEMPTS:
                    builder1.setIcon(R.drawable.error);
                    builder1.setMessage("Above 50 Login Attempts Detected.Please Contact Administrator");
                    builder1.setTitle("Oops..!");
                    builder1.setPositiveButton("OK",null);
                    builder1.setCancelable(true);
                    builder1.create().show();
                    break;
                case FAILURE_WRONGINFO:
                    builder1.setIcon(R.drawable.error);
                    builder1.setMessage("Wrong Username or Password");
                    builder1.setTitle("Oops..!");
                    builder1.setPositiveButton("OK",null);
                    builder1.setCancelable(true);
                    builder1.create().show();
                    break;
                default:
                    builder1.setIcon(R.drawable.error);
                    builder1.setMessage("An Error Occured.Please Try Again");
                    builder1.setTitle("Oops..!");
                    builder1.setPositiveButton("OK",null);
                    builder1.setCancelable(true);
                    builder1.create().show();
                    break;
            }
        }
    }


    /*From the response is taken out the password after the string success: through substring and stored in string
     * apiPassword and stored in sharedprefences for access to other activities*/

    @Override
    public void savingApiPassword(String jsonResponse) {
        if(jsonResponse!=null && jsonResponse.contains("success")){
            //storing the apiPassword in shared prefs
            ApiPassword=jsonResponse.substring(8,jsonResponse.length());
            SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_NAME,MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("apiPassword",ApiPassword);
            editor.apply();
            hideProgressBar();
            // The home screen opens before the flag is written, but apply updates the in-memory
            // preferences at once, so later reads in this process see it.
            Intent intent=new Intent(this,HomeActivity.class);
            startActivity(intent);
            //putting a boolean logged to the shared preferences to detect the person is logged in or not
            //putting a value of true if logged
            SharedPreferences.Editor rest = sharedPreferences.edit();
            rest.putBoolean("logged",true).apply();


        }else if (jsonResponse==null){
            hideProgressBar();
            builder.setTitle("ERROR").setMessage(R.string.ApiFailedError)
                    .setIcon(R.drawable.error)
                    .setPositiveButton("OK", null).create().show();
        }else {
            hideProgressBar();
            builder.setTitle("Alert").setMessage(jsonResponse)
                    .setIcon(R.drawable.warning)
                    .setPositiveButton("OK", null).create().show();
        }


    }



    @Override
    public void apiFailure() {
        // This can follow either request, so it dismisses the spinner whichever step failed.
        hideProgressBar();
        builder.setTitle("Error").setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK", null).create().show();
    }

    class registerNewUserClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            // Registration opens on top; this activity is not finished and is still there when the
            // user comes back.
            Intent intent=new Intent(LoginActivity.this,RegisterNewUserActivity.class);
            startActivity(intent);
        }
    }



}
