/*
 * Lets the user either pick an existing SMS text template or create a new one. The work is done by
 * TemplatePresenter, which reports back through the TemplateView callbacks implemented here. The
 * choose radio button shows a spinner and asks the presenter for templates, which arrive in
 * listOfTemplates and are shown in a RecyclerView; tapping a card returns its message to the
 * calling activity and closes this one. The add radio button swaps in the creation form, whose
 * button checks both fields before asking the presenter to save. Every presenter callback first
 * dismisses the shared progress dialog, then shows any result dialog through one reused
 * AlertDialog.Builder.
 */
package com.cyroria.alertbox.SMS.TextSMS.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.R;
import com.cyroria.alertbox.SMS.TextSMS.Model.TemplateList;
import com.cyroria.alertbox.SMS.TextSMS.Presenter.TemplatePresenter;

import java.util.ArrayList;

public class ManageTemplatesActivity extends AppCompatActivity implements TemplatePresenter.TemplateView{

    private ProgressDialog progressDialog;
    /**
     * One builder is reused for every result dialog; each use sets icon, message, title and button
     * again, so settings from an earlier dialog do not carry over.
     */
    private AlertDialog.Builder alertDialog;
    private RecyclerView recyclerView_templates;
    private RadioButton chooseTemplateRadioButton,addTemplateRadioButton;
    private RelativeLayout recyclerViewLayout,templateCreateLayout;
    private Button addTemplateBtn;
    /**
     * Credentials are read once in onCreate and passed to every presenter request; either is the
     * literal string "null" when nothing was stored under its key.
     */
    private String api_password,username;
    private TextInputEditText templateNameEditText,contentEditText;
    /**
     * Last values read from the creation form, kept only to pass to addTemplate.
     */
    private String templateName,content;
    TemplatePresenter templatePresenter;
    /**
     * Result code sent back to the caller together with the chosen template's message.
     */
    static final int RESULT_TEMPLATE = 11;
    private TemplateListAdapter templateListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_templates);

        progressDialog = new ProgressDialog(this);
        alertDialog = new AlertDialog.Builder(this);
        // The presenter is created before the listeners are wired, since each click handler calls
        // it.
        templatePresenter = new TemplatePresenter(this);
        setTitle(R.string.ManageTemplateTitleText);

        //Fetching username and api password from local storage
        SharedPreferences preferences = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            preferences = getSharedPreferences("Info", Context.MODE_PRIVATE);
        }
        username = preferences.getString("username", "null");
        api_password = preferences.getString("apiPassword", "null");

        recyclerView_templates = findViewById(R.id.recycler_viewTemplate);
        chooseTemplateRadioButton = findViewById(R.id.chooseTemplateRadioButton);
        chooseTemplateRadioButton.setOnClickListener(new chooseTemplateRadioButtonClickedListener());
        recyclerViewLayout = findViewById(R.id.recyclerViewLayout);
        addTemplateRadioButton = findViewById(R.id.addNewTemplateRadioButton);
        addTemplateRadioButton.setOnClickListener(new addTemplateRadioButtonClickedListener());
        templateCreateLayout = findViewById(R.id.TemplateCreateLayout);
        templateNameEditText = findViewById(R.id.TemplateNameEditText);
        contentEditText = findViewById(R.id.ContentEditText);
        addTemplateBtn = findViewById(R.id.addTemplateBtn);
        addTemplateBtn.setOnClickListener(new addTemplateBtnClickedListener());

    }


    @Override
    public void listOfTemplates(ArrayList<TemplateList> templateLists) {
        // Dismisses the spinner started by the choose-template click before the list is shown.
        hideProgressBar();
        recyclerView_templates.setNestedScrollingEnabled(false);
        // A new layout manager and adapter are built on each fetch, so choosing the option again
        // replaces the list rather than adding to it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_templates.setLayoutManager(linearLayoutManager);
        templateListAdapter = new TemplateListAdapter(templateLists);
        recyclerView_templates.setAdapter(templateListAdapter);
    }

    @Override
    public void templateFailedFetch(String error) {
        hideProgressBar();
        alertDialog.setIcon(R.drawable.error).setMessage(error).setTitle(" Error ")
                .setPositiveButton("OK", null).create().show();

    }

    @Override
    public void templateCreatedResponse(String status,String message) {
        hideProgressBar();
        // Status is matched ignoring case; a status other than success or failure only hides the
        // spinner and shows no dialog.
        if (status.equalsIgnoreCase("success")) {
            alertDialog.setIcon(R.drawable.check).setMessage(message).setTitle("Success")
                    .setPositiveButton("OK", null).create().show();
        }else if(status.equalsIgnoreCase("failure")){
            alertDialog.setIcon(R.drawable.error).setMessage(message).setTitle(" Error ")
                    .setPositiveButton("OK", null).create().show();
        }

    }


    @Override
    public void apiFailure() {
        hideProgressBar();
        // Used for network-level failures, with a fixed message from resources instead of server
        // text.
        alertDialog.setIcon(R.drawable.error).setMessage(R.string.ApiFailedError).setTitle(" Error ")
                .setPositiveButton("OK", null).create().show();
    }

    class chooseTemplateRadioButtonClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The listener runs on every click, so the fetch only starts when the button ends up
            // checked.
            boolean checked = chooseTemplateRadioButton.isChecked();

            if(checked){
                showProgressBar();
                templateCreateLayout.setVisibility(View.GONE);
                recyclerViewLayout.setVisibility(View.VISIBLE);
                // The result comes back later through listOfTemplates, templateFailedFetch or
                // apiFailure, each of which hides the spinner.
                templatePresenter.obtainTemplates(username,api_password);
            }
        }
    }
    class addTemplateRadioButtonClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only swaps which layout is visible; no request is made until the add button is
            // pressed.
            recyclerViewLayout.setVisibility(View.GONE);
            templateCreateLayout.setVisibility(View.VISIBLE);


        }
    }

    class addTemplateBtnClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Empty fields are rejected in order, name first, so at most one error shows per
            // press; whitespace-only text passes, since only length zero is checked.
            templateName = templateNameEditText.getText().toString();
            if(templateName.length() == 0){
                templateNameEditText.setError(" Template name cannot be empty");
                templateNameEditText.requestFocus();
                return;
            }

            content = contentEditText.getText().toString();
            if(content.length()== 0){
                contentEditText.setError(" Content cannot be empty");
                contentEditText.requestFocus();
                return;
            }

            // The spinner stays up until the presenter reports back through
            // templateCreatedResponse or apiFailure, which call hideProgressBar.
            showProgressBarAddTemplate();
            templatePresenter.addTemplate(username,api_password,templateName,content);

        }
    }

    /**
     * Binds each fetched template to a card showing its name and message; the list given to the
     * constructor is used as is, and its size sets the item count.
     */
    public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ViewHolder> {


        private ArrayList<TemplateList> templateList;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_template, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.templateName.setText(templateList.get(position).getTemplateName());
            holder.message.setText(templateList.get(position).getMessage());

             // A new click listener is set on each bind, replacing the one from the card's
             // previous position, so a recycled card returns the message of the template it now
             // shows.
             holder.itemView.findViewById(R.id.cardview_manageTemplates).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             Intent intent = new Intent();
                             intent.putExtra("Message", templateList.get(position).getMessage());
                             // RESULT_TEMPLATE (11) is used as the result code rather than
                             // RESULT_OK, so the caller must check for it.
                             setResult(RESULT_TEMPLATE, intent);
                             // Finishing right after setResult delivers the message to the caller
                             // through onActivityResult.
                             ManageTemplatesActivity.this.finish();

                         }
                     }
             );

        }

        @Override
        public int getItemCount() {
            return templateList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView templateName, message;

            public ViewHolder(View itemView) {
                super(itemView);
                templateName = itemView.findViewById(R.id.templateName);
                message = itemView.findViewById(R.id.messageTemplate);
            }
        }

        public TemplateListAdapter(ArrayList<TemplateList> templateList) {
            this.templateList = templateList;
        }
    }

    /**
     * Shows the shared dialog as a spinner while templates are fetched; touching outside does not
     * close it, so it stays up until hideProgressBar runs.
     */
    void showProgressBar() {
        progressDialog.setTitle("Hi there!");
        progressDialog.setMessage("please wait. We are fetching your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The polling thread ends once the dialog is no longer showing.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Loops while the dialog shows and progress has not passed the maximum,
                    // polling every 200 ms on a background thread.
                    while (progressDialog.isShowing() && progressDialog.getProgress() <= progressDialog.getMax()) {
                        Thread.sleep(200);

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        new Handler() {
            public void HandleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);

            }
        };

    }

    /**
     * Same as showProgressBar but with a saving message; used while a new template is saved.
     */
    void showProgressBarAddTemplate(){
        progressDialog.setTitle("Hi there!");
        progressDialog.setMessage("Please wait. We are saving your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final Thread thread = new Thread(new Runnable() {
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
        });
        thread.start();

        new Handler() {
            public void HandleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);

            }
        };

    }

    /**
     * Both show methods share this one dialog, and every presenter callback above calls this
     * first.
     */
    void hideProgressBar() {
        progressDialog.dismiss();
    }
}
