/*
 * Collects a message and a file name, checks the message against the chosen language, and submits
 * it through the presenter while a spinner dialog is shown. Validation runs in order: empty
 * message, then empty file name, then the language check, stopping at the first failure with an
 * error dialog. The presenter later calls back one of the response methods or apiFailure. Each of
 * these first dismisses the spinner, then reports through a single AlertDialog.Builder shared by
 * every dialog on the screen. Credentials come from the "Info" shared preferences, read once in
 * onCreate.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.TextToVoice.View;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.R;
import com.cyroria.alertbox.SMS.VoiceSMS.TextToVoice.Presenter.TextToVoicePresenter;

public class TextToVoice extends AppCompatActivity implements TextToVoicePresenter.TextToVoiceView {

    private TextToVoicePresenter textToVoicePresenter;
    private TextInputEditText contentEditText;
    private TextInputEditText filenameEditText;
    /**
     * Reused for every dialog, and its settings stick between uses, so each caller sets icon,
     * title, message and button again before showing.
     */
    private AlertDialog.Builder builder;
    private String filenameTxtToVoice;
    /**
     * Cleared by the character scan when a non-Devanagari, non-space character is found; set back
     * to true at each Hindi submission and after its error dialog.
     */
    private boolean hindiContent = true;
    private boolean englishContent = true;
    private RadioButton hindiRadioButton;
    private RadioButton englishRadioButton;
    private ProgressDialog progressDialog;
    private Button uploadBtn;

    private String api_password;
    private String username;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_voice);
        setTitle(getString(R.string.TextToVoiceTitle));
        textToVoicePresenter = new TextToVoicePresenter(this);
        //Get saved variables for username and api password.
        SharedPreferences sharedPreferences = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            sharedPreferences = getSharedPreferences("Info",MODE_PRIVATE);
        }
        // A missing key yields the literal string "null", which is then sent to the server as the
        // credential.
        this.username = sharedPreferences.getString("username", "null");
        this.api_password = sharedPreferences.getString("apiPassword", "null");

        builder = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        hindiRadioButton = findViewById(R.id.hindiRadioButton);
        englishRadioButton = findViewById(R.id.englishRadioButton);
        contentEditText = findViewById(R.id.messageTextToVoice);
        filenameEditText = findViewById(R.id.filenameTextToVoice);
        uploadBtn = findViewById(R.id.uploadTxtToVoiceBtn);
        // Clicks go to the inner listener, which relies on the presenter created above.
        uploadBtn.setOnClickListener(new uploadTextToVoiceBtnClickedListener());

    }

    @Override
    public void textToVoiceHindiResponse(String response) {
        hideProgressBar();
        // Success is judged only by the substring "success" in any letter case. A reply such as
        // "Upload SUCCESSFUL" clears both fields, while any other reply keeps the user's input and
        // is shown as an error.
        if(response.toLowerCase().contains("success")){
            contentEditText.setText("");
            filenameEditText.setText("");
            builder.setIcon(R.drawable.check);
            builder.setTitle("Success");
            builder.setMessage(response);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
        else{
            builder.setIcon(R.drawable.error);
            builder.setTitle("Error");
            builder.setMessage(response);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void textToVoiceEnglishResponse(String response) {
        hideProgressBar();
        // Same keyword rule as the Hindi reply; the two handlers differ only in which request
        // produced them.
        if(response.toLowerCase().contains("success")){
            contentEditText.setText("");
            filenameEditText.setText("");
            builder.setIcon(R.drawable.check);
            builder.setTitle("Success");
            builder.setMessage(response);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
        else{
            builder.setIcon(R.drawable.error);
            builder.setTitle("Error");
            builder.setMessage(response);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void apiFailure() {
        // Dismisses the spinner before the error; this dialog sets no cancelable flag, so it keeps
        // whatever the shared builder last had.
        hideProgressBar();
        builder.setTitle("Error")
                .setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Shows a modal spinner that cannot be closed by touching outside; it stays until one of the
     * presenter callbacks calls hideProgressBar.
     */
    public void showProgressBar() {
        //set title for progress dialog
        progressDialog.setTitle("Text to Voice");
        //set message for progress dialog
        progressDialog.setMessage("Uploading....");
        //do not allow closing the dialog by touching outside it
        progressDialog.setCanceledOnTouchOutside(false);
        //set progress dialog style spinner
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // The background thread polls every 200 ms while the dialog is showing and its progress
        // has not passed its maximum.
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

        new Handler()
        {
            public void HandleMessage(Message msg)
            {
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);
            }
        };
    }

    public void hideProgressBar(){
        progressDialog.dismiss();
    }

    /**
     * Validates the form for the selected language and, only when every check passes, shows the
     * spinner and starts the upload.
     */
    class uploadTextToVoiceBtnClickedListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(hindiRadioButton.isChecked()){
                hindiContent = true;
                //Get and post form data
                content = contentEditText.getText().toString();
                filenameTxtToVoice = filenameEditText.getText().toString();
                //check if all the characters typed are devanagari.
                for (char letter : content.toCharArray()) {
                    // Each non-space character must lie in the Devanagari block: "नमस्ते दुनिया"
                    // passes, while "नमस्ते 1" fails on the Latin-block digit. isSpaceChar covers
                    // space separators only, so a newline also fails.
                    if (!Character.isSpaceChar(letter) && Character.UnicodeBlock.of(letter) != Character.UnicodeBlock.DEVANAGARI) {
                        hindiContent = false;
                        break;
                    }
                }
                // The scan above runs first, but its result is reported last, so an empty message
                // or file name is flagged before the language error. An empty message leaves the
                // flag true.
                if(content.isEmpty()){
                    contentEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("Message cannot be empty");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                if(filenameTxtToVoice.length() == 0){
                    filenameEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("Filename field cannot be empty");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                if(!hindiContent){
                    hindiContent = true;
                    contentEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("The text has to be in Hindi to be converted to voice");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                }
                else{
                    showProgressBar();
                    // The spinner goes up before the request starts, and the presenter's callback
                    // is what takes it down.
                    textToVoicePresenter.texttoVoiceHindi(username, api_password, 2, content, filenameTxtToVoice);
                }
            }
            else if(englishRadioButton.isChecked()){
                //Get and post form data
                content = contentEditText.getText().toString();
                filenameTxtToVoice = filenameEditText.getText().toString();
                englishContent = true;
                //check for special characters in english.
                for (char letter : content.toCharArray()) {
                    // Any Unicode letter or space separator is accepted, so "Hello world" and
                    // "café" pass, while "Hello, world" fails on the comma and digits fail too.
                    if (!Character.isSpaceChar(letter) && !Character.isLetter(letter)) {
                        englishContent = false;
                        break;
                    }
                }

                if(content.isEmpty()){
                    contentEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("Message cannot be empty");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                if(filenameTxtToVoice.length() == 0){
                    filenameEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("Filename field cannot be empty");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                // Same reporting order as the Hindi branch: empty fields are reported before
                // special characters.
                if(!englishContent){
                    englishContent = true;
                    contentEditText.requestFocus();
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("No special characters allowed.");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                }
                else{
                    showProgressBar();
                    // English uploads pass 1 as the language argument, where Hindi passes 2.
                    textToVoicePresenter.textToVoiceEnglish(username, api_password, 1, content, filenameTxtToVoice);
                }
            }
            else if(!hindiRadioButton.isChecked() && !englishRadioButton.isChecked()){
                builder.setIcon(R.drawable.error);
                builder.setTitle("Error");
                builder.setMessage("Please select a language");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();
            }
        }
    }
}
