/*
 * Collects recipients (picked phone contacts, a CSV file, a group or typed numbers), a sender id,
 * a route and a message, and hands them to SMSPresenter for immediate or scheduled sending.
 * onCreateView wires every widget to a listener and asks the presenter for sender ids using
 * credentials from the "Info" preferences. Contact and CSV results arrive in onActivityResult,
 * which fills contactNamesandNumbers with comma-joined "name-number" pairs and sets contactPicked.
 * The send button reads these fields together with the date and time text and the flags set by the
 * picker listeners. The presenter answers through the SMSView callbacks, and dynamicMessageCounter
 * lets a per-contact batch end with one dialog.
 */
package com.cyroria.alertbox.SMS.TextSMS.View;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyroria.alertbox.AlertboxUtils;
import com.cyroria.alertbox.R;
import com.cyroria.alertbox.SMS.TextSMS.Presenter.SMSPresenter;
import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.LimitColumn;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

/**
 * Implements SMSPresenter.SMSView, so the presenter reports back through loadingSenderId,
 * loadingGrp, the four is...Success methods and apiFailure, each of which closes the progress
 * dialog or fills a spinner.
 */
public class SendSMSFragment extends Fragment implements SMSPresenter.SMSView {

    public static final String PAGE_TITLE = "Text";
    private View view;
    /**
     * group is the selected group label cut before its last "-", senderId is the sender spinner's
     * current item and selectedItem is the route label that decides priority.
     */
    private String group, senderId, selectedItem;
    private Spinner routeSpinner, groupSpinner, senderIDSpinner;
    private EditText dateText, timeText;
    private ProgressDialog progressDialog;
    private TextInputEditText message;
    private CheckBox scheduledSmsCheckBox, dynamicMessagingCheckBox, manageTemplatesCheckBox;
    /**
     * Read once in onCreateView and passed unchanged to every presenter call; a missing key yields
     * the literal text "null".
     */
    private String username, api_password;
    private RadioButton contactButton, groupRadioButton, csvContactRadioButton, manualEntryContactButton;


    private TextInputLayout contactLayout;
    private EditText txtNumber;
    private String msg;
    private Button sendSMS, insertNameholderBtn;
    private TextView insertNameHint;
    /**
     * Scratch strings for building the schedule value: scheduledtime is the date text, time is the
     * time with ":" turned into "-", and shtime joins both with a "-".
     */
    private String time, scheduledtime, shtime;
    private SMSPresenter smsPresenter;
    /**
     * Serves both as the activity request code for the contact picker and as the permission
     * request code, so onActivityResult and onRequestPermissionsResult both match on it.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;
    private static final int PICKER_FILE_REQUEST = 7;
    /**
     * Holds the dynamic-messaging recipients as "name-number" entries joined by commas; it is
     * empty until the contact picker or a CSV file fills it.
     */
    private String contactNamesandNumbers = "";
    /**
     * The last picked contacts, handed back to the picker so they appear preselected on the next
     * open.
     */
    private ArrayList<ContactResult> results = new ArrayList<>();
    private String[] getSingleContactArray;
    /**
     * Working arrays shared by validateContactsPicked and the send loops: singleContactArray holds
     * the entries, getSingleContactArray one entry split into name and number.
     */
    private String[] singleContactArray;
    private String personalisedMessage;
    private Uri fileUri;
    private String csvFileName;


    /**
     * Created with the fragment and read by the date picker to detect "today"; its time zone is
     * set when the schedule checkbox is checked.
     */
    final Calendar currentCalender = Calendar.getInstance();

    /**
     * Set by the date picker listener and read by the send button; a date other than today skips
     * the past-time check entirely.
     */
    boolean isDateCurrentDay = false;
    /**
     * Set by the time picker listener by comparing the chosen hour and minute on today's date
     * against the moment of the tap.
     */
    boolean isTimeFuture = false;
    boolean contactPicked = false;  //helps in finding if contacts are picked from phone,csv or just entered manually
    /**
     * Set by validateContactsPicked when any entry has no usable name; a true value stops the
     * whole dynamic batch.
     */
    boolean displayNameMissing = false;
    private String displayName;
    private String contactNumber;
    private AlertDialog.Builder builder;
    /**
     * Numbers of the nameless entries, each followed by a comma, shown in the warning dialog.
     */
    private String displayNameMissingContactNumber = "";
    /**
     * Route code passed to every send call; it stays 0 until the route spinner reports a
     * selection.
     */
    int priority;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SendSMSFragment() {

    }

    public static SendSMSFragment newInstance() {
        return new SendSMSFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_sms, container, false);
        // One builder is reused by most dialogs; each use sets title, message, icon and positive
        // button again before showing, so values from an earlier dialog can carry over unless
        // overwritten.
        builder = new AlertDialog.Builder(getActivity());
        // A single progress dialog instance is reused by showProgressBar and hideProgressBar for
        // every request.
        progressDialog = new ProgressDialog(getActivity());


        txtNumber = view.findViewById(R.id.textphonenum);

        dateText = view.findViewById(R.id.datePicker);
        // The date field shares the schedule checkbox listener, so tapping it reopens the date
        // picker while the box is checked and clears the field when it is not.
        dateText.setOnClickListener(new scheduledSmsClickedListener());

        timeText = view.findViewById(R.id.timePicker);
        timeText.setOnClickListener(new EdittextScheduleTimeClickListener());


        // The presenter holds this fragment as its view and calls the SMSView methods with the
        // results.
        smsPresenter = new SMSPresenter(this);
        getActivity().setTitle(getString(R.string.sendSMS));

        SharedPreferences sharedpreferences = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reads the private "Info" preferences holding the login saved for API calls.
            sharedpreferences = getActivity().getSharedPreferences("Info", Context.MODE_PRIVATE);
        }

        username = sharedpreferences.getString("username", "null");
        api_password = sharedpreferences.getString("apiPassword", "null");

        // The reply arrives asynchronously in loadingSenderId, which fills the sender spinner;
        // selecting an item then sets senderId.
        smsPresenter.obtainSenderId(username, api_password);

        routeSpinner = view.findViewById(R.id.route_spinner);
        routeSpinner.setOnItemSelectedListener(new RouteItemclickedListener());

        senderIDSpinner = view.findViewById(R.id.senderid_spinner);
        senderIDSpinner.setOnItemSelectedListener(new SenderIdclickedListener());

        contactButton = view.findViewById(R.id.number);
        contactButton.setOnClickListener(new ContactClickedListener());

        csvContactRadioButton = view.findViewById(R.id.pickFromCSV);
        csvContactRadioButton.setOnClickListener(new ContactFromCSVSelectedListener());

        groupRadioButton = view.findViewById(R.id.group);
        groupRadioButton.setOnClickListener(new GroupClickedListener());

        manualEntryContactButton = view.findViewById(R.id.numberManualEntry);
        manualEntryContactButton.setOnClickListener(new manualEntryClickedListener());


        dynamicMessagingCheckBox = view.findViewById(R.id.dynamicMessagingCheckbox);
        dynamicMessagingCheckBox.setOnClickListener(new dynamicMessagingCheckBoxClickedListener());

        insertNameholderBtn = view.findViewById(R.id.fieldBtn);
        insertNameholderBtn.setOnClickListener(new insertNameBtnClickedListener());

        insertNameHint = view.findViewById(R.id.insertNameHolderHint);

        manageTemplatesCheckBox = view.findViewById(R.id.manageTemplateCheckBox);
        manageTemplatesCheckBox.setOnClickListener(new manageTemplatesCheckBoxClickedListener());

        scheduledSmsCheckBox = view.findViewById(R.id.scheduledsms);
        scheduledSmsCheckBox.setOnClickListener(new scheduledSmsClickedListener());

        contactLayout = view.findViewById(R.id.contactLayout);
        message = view.findViewById(R.id.message);

        sendSMS = view.findViewById(R.id.sendsms);
        // Validation runs in order: recipient field, message text, then dynamic, scheduled and
        // plain sending; the scheduled branches return early so the immediate send at the end does
        // not run as well.
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // For picked contacts this is the comma-joined list of numbers; for manual entry
                // it is whatever was typed.
                final String number = txtNumber.getText().toString();


                // An empty field is refused only for the contact and manual radio buttons; group
                // and CSV recipients pass this check.
                if( (contactButton.isChecked() || manualEntryContactButton.isChecked() )&& number.length() == 0) {
                    txtNumber.setError("Recipient number cannot be empty");
                    txtNumber.requestFocus();
                } else {
                    msg = message.getText().toString();


                    // A message of only whitespace is refused, though the text sent later keeps
                    // its original spacing.
                    if (msg.trim().length() != 0) {

                        // Immediate dynamic sending only; dynamic messages with a schedule are
                        // handled inside the scheduled branch below.
                        if (dynamicMessagingCheckBox.isChecked() && !scheduledSmsCheckBox.isChecked()) {
                            //scenario where a user checks on dynamic messaging checkbox

                            if (!contactPicked) {
                                // contactPicked is false when nothing came from the phone picker
                                // or a CSV file, so there are no names to insert.
                                builder.setIcon(R.drawable.warning);
                                builder.setTitle("Warning");
                                builder.setMessage("Pick from contacts for dynamic messaging");
                                builder.setPositiveButton("OK", null);
                                builder.create();
                                builder.show();

                            } else {
                                // Replaces the number field with the "name-number" list so the
                                // user sees which name goes with each number.
                                txtNumber.setText(contactNamesandNumbers);
                                if (msg.contains("#name#")) {

                                    // All entries are checked before any request is made, so one
                                    // nameless entry blocks the entire batch.
                                    validateContactsPicked();
                                    if(displayNameMissing){
                                        builder.setTitle("Warning");
                                        builder.setMessage("The following numbers don't have a display name"+displayNameMissingContactNumber);
                                        builder.setIcon(R.drawable.warning);
                                        builder.setPositiveButton("OK",null);
                                        builder.create();
                                        builder.show();

                                    } else{

                                        // Re-split here because validateContactsPicked may have
                                        // run on the same list but the loop needs its own pass.
                                        singleContactArray = contactNamesandNumbers.split(",");

                                        for (int i = 0; i < singleContactArray.length; i++) {
                                            // Index 0 is the display name and index 1 is the
                                            // number, following the "name-number" format. The
                                            // split is at the last "-", as the number holds none;
                                            // a name containing "," still shifts these fields.
                                            getSingleContactArray = singleContactArray[i].split("-(?=[^-]*$)");
                                            displayNameMissing = false;
                                            displayName = getSingleContactArray[0]; //setting display name
                                            contactNumber = getSingleContactArray[1]; //setting contact number
                                            personalisedMessage = msg.replaceAll("#name#", displayName); //setting the message

                                            // Called once per contact; the same dialog stays up
                                            // until the counter in the callbacks reaches the last
                                            // reply.
                                            showProgressBar();
                                            // One request per contact, each with its own
                                            // personalised text; replies are counted in
                                            // isSendingSmsSuccess.
                                            smsPresenter.sendmessage(username, api_password, senderId, contactNumber, personalisedMessage, priority);
                                        }
                                    }

                                } else {
                                    builder.setIcon(R.drawable.warning).setTitle("Warning").setMessage("Insert #name# for dynamic messaging").setPositiveButton("OK", null).create().show();
                                }


                            }

                        }


                        // Also reached after the dynamic branch above; with the box unchecked that
                        // path ends here, since the final block is skipped whenever dynamic
                        // messaging is checked.
                        if (scheduledSmsCheckBox.isChecked()) {

                            // Each failed check shows an alert and returns, so no request is made
                            // and the progress dialog never opens.
                            if (dateText.getText().toString().equals("")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                builder.setIcon(R.drawable.warning);
                                builder.setTitle("Alert");
                                builder.setMessage("Please Select a Valid Date").setPositiveButton("OK", null).create().show();
                                dateText.requestFocus();
                                return;
                            } else if (timeText.getText().toString().equals("")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                builder.setIcon(R.drawable.warning);
                                builder.setTitle("Alert");
                                builder.setMessage("Please Select a Valid Time").setPositiveButton("OK", null).create().show();
                                timeText.requestFocus();
                                return;
                            } else if (isDateCurrentDay) {
                                if (!isTimeFuture) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                    builder.setIcon(R.drawable.warning);
                                    builder.setTitle("Alert");
                                    builder.setMessage("Past Time Cannot be Scheduled").setPositiveButton("OK", null).create().show();
                                    return;
                                } else {
                                    // schedule time is sent as day-month-year-hour-minute
                                    scheduledtime = dateText.getText().toString();
                                    shtime = scheduledtime.concat("-");
                                    // Hour and minute are not zero-padded, so a time shown as
                                    // "9:5" becomes "9-5" and is appended after the date and a
                                    // dash.
                                    time = timeText.getText().toString().replace(":", "-");
                                    shtime = shtime.concat(time);
                                    // Dynamic scheduled sending needs contacts from the picker or
                                    // a CSV file; the per-contact loop mirrors the immediate one
                                    // but calls scheduleSendSMS with shtime.
                                    if(dynamicMessagingCheckBox.isChecked()&& contactPicked){

                                        txtNumber.setText(contactNamesandNumbers);

                                        if(msg.contains("#name")){

                                            // Resets the counter and the missing-name list before
                                            // the batch, as in the immediate path.
                                            validateContactsPicked();
                                            if(displayNameMissing){


                                                builder.setTitle("Warning");
                                                builder.setMessage("The following numbers don't have a display name"+displayNameMissingContactNumber);
                                                builder.setIcon(R.drawable.warning);
                                                builder.setPositiveButton("OK",null);
                                                builder.create();
                                                builder.show();

                                            } else {

                                                singleContactArray = contactNamesandNumbers.split(",");

                                                for (int i = 0; i < singleContactArray.length; i++) {
                                                    getSingleContactArray = singleContactArray[i].split("-(?=[^-]*$)");
                                                    displayName = getSingleContactArray[0]; //setting display name
                                                    contactNumber = getSingleContactArray[1]; //setting contact number
                                                    personalisedMessage = msg.replaceAll("#name#", displayName); //setting the message


                                                    // Shown once per contact; the scheduling callback
                                                    // counts replies and hides it after the last one.
                                                    showProgressBar();
                                                    // schedule single send SMS code method call
                                                    smsPresenter.scheduleSendSMS(username, api_password, senderId, contactNumber, personalisedMessage, shtime, priority);

                                                }
                                            }
                                        } else {
                                            builder.setIcon(R.drawable.warning).setTitle("Warning").setMessage("Insert #name# for dynamic messaging").setPositiveButton("OK", null).create().show();
                                        }
                                    }
                                    // Plain scheduled sending: a group goes through
                                    // schedulegroupsendsms, anything else sends the raw number
                                    // field as one request.
                                    if (!dynamicMessagingCheckBox.isChecked()) {
                                        showProgressBar();
                                        if (groupRadioButton.isChecked()) {
                                            smsPresenter.schedulegroupsendsms(username, api_password, group, priority, msg, senderId, shtime);

                                        } else {
                                            smsPresenter.scheduleSendSMS(username, api_password, senderId, number, msg, shtime, priority);
                                        }
                                        // Without this return the immediate send block at the end
                                        // would also run and the message would go out twice.
                                        return;
                                    }
                                }
                            } else {
                                // A date after today: the time needs no future check, so the
                                // schedule string is built straight away.
                                scheduledtime = dateText.getText().toString();
                                shtime = scheduledtime.concat("-");
                                time = timeText.getText().toString().replace(":", "-");
                                shtime = shtime.concat(time);
                                if(dynamicMessagingCheckBox.isChecked()&& contactPicked){

                                    txtNumber.setText(contactNamesandNumbers);

                                    // Same placeholder check and per-contact loop as the branch
                                    // for today.
                                    if(msg.contains("#name")){

                                        validateContactsPicked();
                                        if(displayNameMissing){


                                            builder.setTitle("Warning");
                                            builder.setMessage("The following numbers don't have a display name"+displayNameMissingContactNumber);
                                            builder.setIcon(R.drawable.warning);
                                            builder.setPositiveButton("OK",null);
                                            builder.create();
                                            builder.show();

                                        } else {

                                            singleContactArray = contactNamesandNumbers.split(",");

                                            for (int i = 0; i < singleContactArray.length; i++) {
                                                getSingleContactArray = singleContactArray[i].split("-(?=[^-]*$)");
                                                displayName = getSingleContactArray[0]; //setting display name
                                                contactNumber = getSingleContactArray[1]; //setting contact number
                                                personalisedMessage = msg.replaceAll("#name#", displayName); //setting the message


                                                showProgressBar();
                                                // schedule single send SMS code method call
                                                smsPresenter.scheduleSendSMS(username, api_password, senderId, contactNumber, personalisedMessage, shtime, priority);

                                            }
                                        }
                                    } else {
                                        builder.setIcon(R.drawable.warning).setTitle("Warning").setMessage("Insert #name# for dynamic messaging").setPositiveButton("OK", null).create().show();
                                    }
                                }
                                // Non-dynamic scheduled sending for dates after today, identical
                                // to the branch for today.
                                if (!dynamicMessagingCheckBox.isChecked()) {
                                    showProgressBar();
                                    if (groupRadioButton.isChecked()) {
                                        smsPresenter.schedulegroupsendsms(username, api_password, group, priority, msg, senderId, shtime);

                                    } else {
                                        smsPresenter.scheduleSendSMS(username, api_password, senderId, number, msg, shtime, priority);
                                    }
                                    // Prevents the immediate send block below from also sending
                                    // this message.
                                    return;
                                }
                            }
                        }

                        //sending sms/grup sms through non dynamic messaging
                        if (!dynamicMessagingCheckBox.isChecked()) {
                            // Plain immediate sending; reached only when the schedule box is
                            // unchecked, since every scheduled non-dynamic path returned above.
                            showProgressBar();
                            if (groupRadioButton.isChecked()) {

                                // Uses the label part stored by groupSelectedListener; the group
                                // spinner only sets it after groups have loaded.
                                smsPresenter.sendgroupsms(username, api_password, group, priority, msg, senderId);
                            } else {
                                // Sends the whole field in one request, which for picked or CSV
                                // contacts is a comma-separated list of numbers.
                                smsPresenter.sendmessage(username, api_password, senderId, number, msg, priority);

                            }
                        }
                    }
                    else {
                        // Shown for an empty or whitespace-only message after the recipient check
                        // has passed.
                        message.setError("Message cannot be empty");
                        message.requestFocus();
                    }

                }
            }
        });

        // Wired after the send handler; its listener only updates the group field, which the
        // handler reads when sending.
        groupSpinner = view.findViewById(R.id.group_spinner);
        groupSpinner.setOnItemSelectedListener(new groupSelectedListener());

        return view;
    }

    /**
     * Splits contactNamesandNumbers at commas and each entry at its last "-", then flags the entry
     * when the name part has no ASCII letter or digit. "N1-9876543210" gives name "N1" and passes;
     * "-9876543210" gives name "" and adds "9876543210," to the missing list. A name made only of
     * spaces or non-ASCII letters also counts as missing.
     */
    void validateContactsPicked(){

        singleContactArray = contactNamesandNumbers.split(",");
        displayNameMissing = false;
        displayNameMissingContactNumber = "";
        // Each batch counts its replies from zero, even if a request of the last one failed.
        dynamicMessageCounter = 0;

        for (int i = 0; i < singleContactArray.length; i++) {
            getSingleContactArray = singleContactArray[i].split("-(?=[^-]*$)");

            if(!getSingleContactArray[0].matches(".*[a-zA-Z0-9]+.*")){
                displayNameMissing = true;
                // The last element is the number even when the name part is empty, since splitting
                // "-9876543210" yields "" and "9876543210".
                displayNameMissingContactNumber = displayNameMissingContactNumber + getSingleContactArray[getSingleContactArray.length - 1] +",";
            }


        }


    }

    /**
     * Called by the presenter with the sender ids or null; null hides the spinner and shows a
     * toast instead.
     */
    @Override
    public void loadingSenderId(String[] senderIDList) {
        if (senderIDList == null) {
            senderIDSpinner.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "You don't have any senderId", Toast.LENGTH_LONG).show();
            return;
        }

        // Copied into an ArrayList because the adapter receives the list rather than the array.
        List<String> senderIDListL = new ArrayList<>(Arrays.asList(senderIDList));

        // The reply can come after the fragment has left its activity; without an activity the
        // adapter cannot be built, so the update is skipped.
        if (getActivity() == null)
            return;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_ui, senderIDListL);
        dataAdapter.setDropDownViewResource(R.layout.spinner_ui);
        senderIDSpinner.setAdapter(dataAdapter);

    }

    /**
     * A null reply hides both the group spinner and the group radio button so this recipient type
     * cannot be chosen again; otherwise the spinner is filled and shown.
     */
    @Override
    public void loadingGrp(String[] groupDetails) {
        if (groupDetails == null) {
            groupSpinner.setVisibility(View.GONE);
            groupRadioButton.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.warning);
            builder.setTitle("Alert");
            builder.setMessage("You Don't have any Groups");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();

        } else {
            // Every label must contain a "-", because groupSelectedListener keeps only the text
            // before the last one and substring throws otherwise.
            List<String> groups = new ArrayList<>(Arrays.asList(groupDetails));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_ui, groups);
            dataAdapter.setDropDownViewResource(R.layout.spinner_ui);
            groupSpinner.setAdapter(dataAdapter);
            groupSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the multi-contact picker when READ_CONTACTS is already granted; the chosen contacts
     * return to onActivityResult under CONTACT_PICKER_REQUEST. Without the permission it asks
     * first, and onRequestPermissionsResult opens the same picker once the permission is granted.
     */
    private void loadContactPicker(View view) {
        final int result = ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {

            new MultiContactPicker.Builder(this) //Activity/fragment context
                    .theme(R.style.MyCustomPickerTheme)
                    .hideScrollbar(false)
                    .showTrack(true)
                    .searchIconColor(Color.WHITE)
                    .setChoiceMode(0)
                    .handleColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary))
                    .bubbleColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary))
                    .bubbleTextColor(Color.WHITE)
                    .setTitleText("Select Contacts")
                    .setSelectedContacts(results) //pre-selects the previously picked contacts
                    .setLoadingType(1)
                    .limitToColumn(LimitColumn.PHONE)
                    .setActivityAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .showPickerForResult(CONTACT_PICKER_REQUEST);

        } else {
            requestPhonePermission();
        }

    }

    /**
     * Holds the same picker configuration as loadContactPicker, so a change to one builder should
     * be made in both.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONTACT_PICKER_REQUEST) {
            // Only the first result is checked because a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new MultiContactPicker.Builder(this) //Activity/fragment context
                        .theme(R.style.MyCustomPickerTheme)
                        .hideScrollbar(false)
                        .showTrack(true)
                        .searchIconColor(Color.WHITE)
                        .setChoiceMode(0)
                        .handleColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary))
                        .bubbleColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary))
                        .bubbleTextColor(Color.WHITE)
                        .setTitleText("Select Contacts")
                        .setSelectedContacts(results) //pre-selects the previously picked contacts
                        .setLoadingType(1)
                        .limitToColumn(LimitColumn.PHONE)
                        .setActivityAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .showPickerForResult(CONTACT_PICKER_REQUEST);
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Shows an explanation dialog first when the platform reports that a rationale should be
     * shown; choosing cancel closes it without asking for the permission.
     */
    private void requestPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {

            builder.setTitle("Permission Needed")
                    .setMessage("This permission is required to pick contacts from your phone")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PICKER_REQUEST);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PICKER_REQUEST);
        }
    }


    /**
     * Handles three requests: the contact picker, the CSV file chooser and the template screen
     * (code 22); the list and contactToBeSent locals serve the first two.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String[]> list = new ArrayList<>();
        String contactToBeSent = "";

        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The previous selection is replaced entirely, not merged, and then contacts
                // repeated by id are dropped.
                results.clear();
                results.addAll(MultiContactPicker.obtainResult(data));

                results = removeDuplicates(results);

                // An empty selection leaves the earlier list, number field and contactPicked
                // unchanged.
                if (results.size() > 0) {
                    contactNamesandNumbers = "";
                    Log.d("MyTag", results.get(0).getDisplayName());

                    for (int i = 0; i < results.size(); i++) {
                        // Each contact must carry at least one number, since only the first one,
                        // read with get(0), is used.
                        contactToBeSent = contactToBeSent + results.get(i).getPhoneNumbers().get(0).getNumber() + ",";
                        // Each entry is stored as "name-number", the number without dashes, and
                        // entries are joined by commas.
                        // For contacts "N1" (9876543210) and "N2" (9123456780), the list becomes
                        // "N1-9876543210,N2-9123456780" after the trailing comma is cut.
                        contactNamesandNumbers = contactNamesandNumbers + results.get(i).getDisplayName() + "-" + results.get(i).getPhoneNumbers().get(0).getNumber().replace("-", "") + ",";
                    }

                    // Safe to cut one character because at least one entry with its comma was
                    // appended; "9876543210,9123456780," becomes "9876543210,9123456780". These
                    // numbers keep any dashes, unlike the name list.
                    contactToBeSent = contactToBeSent.substring(0, contactToBeSent.length() - 1);
                    contactNamesandNumbers = contactNamesandNumbers.substring(0, contactNamesandNumbers.length() - 1);

                    txtNumber.setText(contactToBeSent);
                    // Marks that names exist, which dynamic messaging requires.
                    contactPicked = true;

                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling clears the flag but leaves the earlier name list and number field
                // untouched.
                contactPicked = false;
                System.out.println("User closed the picker without selecting items.");
            }
        } else if (requestCode == PICKER_FILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                fileUri = data.getData();
                csvFileName = fileUri.getPath();
                // Reset before reading so a new file replaces any earlier contacts; a rejected row
                // returns with whatever entries were appended before it.
                contactNamesandNumbers = "";

                try {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    String[] split;
                    while ((line = bufferedReader.readLine()) != null) {
                        // String.split drops trailing empty strings, so a line "9876543210," gives
                        // a single column and adds no name entry.
                        split = line.split(",");

                        //split array of strings added to 2d string array
                        list.add(split);
                    }
                    bufferedReader.close();
                    String totalContacts ="";
                    for (int i = 0; i < list.size(); i++) {
                       // Column 0 is the number and column 1 the name; a row is kept only when
                       // isNumbersOnly returns 1 for column 0 and it has exactly 10 characters.
                       if(AlertboxUtils.isNumbersOnly(list.get(i)[0]) == 1){
                           if( list.get(i)[0].length() == 10){
                                totalContacts = totalContacts + list.get(i)[0] + ",";
                               // Only rows with a second column produce a "name-number" entry; the
                               // inner loop runs once per column, so a two-column row
                               // "9876543210,N1" appends "N1-9876543210," twice before
                               // removeDuplicate processes the list.
                               if(list.get(i).length>1){
                                   for(int j=0; j < list.get(i).length;j++){
                                       contactNamesandNumbers = contactNamesandNumbers+list.get(i)[1] + "-" +list.get(i)[0] +",";
                                       System.out.println(" CONTACTS NAMES N NUMBERS "+ contactNamesandNumbers);
                                   }
                               }
                               continue;
                            } else {
                               // A single bad row aborts the import: the number field and
                               // contactPicked keep their previous values.
                               Toast.makeText(getActivity(), "This is an invalid number", Toast.LENGTH_LONG).show();
                               return;
                           }
                        } else {
                                // Same abort for a first column that isNumbersOnly rejects.
                                Toast.makeText(getActivity(), "This is not a valid mobile number. Please retry", Toast.LENGTH_LONG).show();

                            return;

                        }

                    }
                    // An empty file leaves totalContacts empty; it is refused like a bad row.
                    if (totalContacts.equals("")) {
                        Toast.makeText(getActivity(), "This is not a valid mobile number. Please retry", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Drops the trailing comma; the empty case was handled just above, so the
                    // string has at least one number and its comma.
                    totalContacts = totalContacts.substring(0, totalContacts.length() - 1);
                    if(!contactNamesandNumbers.equals("")){
                        // Deduplicated by AlertboxUtils, after which the last character is cut;
                        // rows without names never reach this list.
                        contactNamesandNumbers = AlertboxUtils.removeDuplicate(contactNamesandNumbers);
                        contactNamesandNumbers = contactNamesandNumbers.substring(0, contactNamesandNumbers.length() - 1);
                    }

                    System.out.println("Contacts from CSV "+ totalContacts);
                    // Shown again because choosing a group earlier hides the recipient field.
                    contactLayout.setVisibility(View.VISIBLE);
                    txtNumber.setText(totalContacts);
                    // Set only after every row passed, so dynamic messaging can use the CSV names.
                    contactPicked = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == RESULT_CANCELED) {
                contactPicked = false;
                System.out.println(" User didnt pick a file");

            }
        } else if (requestCode == 22) {
            // Request 22 comes from the template checkbox; a reply with a "Message" extra replaces
            // the current message text.
            if (resultCode == ManageTemplatesActivity.RESULT_TEMPLATE) {
                if (data.getExtras() != null && data.hasExtra("Message")) {
                    String newMsg = data.getExtras().getString("Message");
                    message.setText(newMsg);

                }


            }
        }

    }


    /**
     * With dynamic messaging each reply advances dynamicMessageCounter until it equals the entry
     * count minus one; for three contacts the replies move it 0→1, 1→2, then the third resets it,
     * hides the progress dialog and shows one dialog. Success is judged only from the last reply
     * containing "alert". A plain schedule also resets the form through refreshUI on success.
     */
    @Override
    public void isSchedulingMsgSuccess(String msg) {
        if (dynamicMessagingCheckBox.isChecked()) {
            if (dynamicMessageCounter != singleContactArray.length - 1) {
                dynamicMessageCounter++;
            } else {
                dynamicMessageCounter = 0;
                hideProgressBar();
                if (msg.contains("alert")) {
                    builder.setTitle("Success").setMessage(" Message has been scheduled successfully").setIcon(R.drawable.check).setPositiveButton("OK", null).create().show();

                } else {
                    builder.setTitle("Error").setMessage(msg).setIcon(R.drawable.error).setPositiveButton("OK", null).create().show();


                }
            }
        } else {
            hideProgressBar();
            if (msg.contains("alert")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Success");
                builder.setIcon(R.drawable.check);
                builder.setMessage("Message has been Sheduled Sucessfully");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();
                refreshUI();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setIcon(R.drawable.error);
                builder.setTitle("Alert");
                builder.setMessage(msg);
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();
            }

        }


    }

    /**
     * Shared by both single-message callbacks and reset to 0 by validateContactsPicked at the
     * start of each dynamic batch.
     */
    private int dynamicMessageCounter = 0;

    /**
     * Counts dynamic replies the same way as isSchedulingMsgSuccess; unlike that method, a
     * successful plain send leaves the form as it is.
     */
    @Override
    public void isSendingSmsSuccess(String msg) {
        if (dynamicMessagingCheckBox.isChecked()) {
            if (dynamicMessageCounter != singleContactArray.length - 1) {
                dynamicMessageCounter++;
            } else {
                dynamicMessageCounter = 0;
                hideProgressBar();
                if (msg.contains("alert")) {
                    builder.setTitle("Success").setMessage(" Message has been sent successfully").setIcon(R.drawable.check).setPositiveButton("OK", null).create().show();

                } else {
                    builder.setTitle("Error").setMessage(msg).setIcon(R.drawable.error).setPositiveButton("OK", null).create().show();


                }
            }
        } else {
            hideProgressBar();
            if (msg.contains("alert")) {
                builder.setTitle("Success").setMessage(" Message has been sent successfully").setIcon(R.drawable.check).setPositiveButton("OK", null).create().show();

            } else {
                builder.setTitle("Error").setMessage(msg).setIcon(R.drawable.error).setPositiveButton("OK", null).create().show();

            }
        }
    }

    /**
     * One group request gets one reply, so the progress dialog is hidden at once; a reply
     * containing "alert" counts as success.
     */
    @Override
    public void isSendingGroupSmsSucess(String msg) {
        hideProgressBar();
        if (msg.contains("alert")) {
            builder.setIcon(R.drawable.check).setTitle("Success").setMessage("Message has been sent to group successfully").setPositiveButton("OK", null).create().show();
        } else {
            builder.setIcon(R.drawable.warning).setTitle("Warning").setMessage(msg).setPositiveButton("OK", null).create().show();
        }
    }

    /**
     * Same pattern for scheduled group messages, with no form reset on success.
     */
    @Override
    public void isScheduleGroupSmsSuccess(String msg) {
        hideProgressBar();
        if (msg.contains("alert")) {
            builder
                    .setIcon(R.drawable.check).setTitle("Success").setMessage("Sms has been scheduled successfully").setPositiveButton("OK", null).create().show();
        } else {
            builder
                    .setIcon(R.drawable.error).setTitle("Error").setMessage(msg).setPositiveButton("OK", null).create().show();
        }
    }

    /**
     * Hides the progress dialog as soon as any request fails, even while other replies of a
     * dynamic batch are still pending.
     */
    @Override
    public void apiFailure() {
        hideProgressBar();
        builder
                .setTitle("Error").setMessage(R.string.ApiFailedError).setIcon(R.drawable.error).setPositiveButton("OK", null).create().show();

    }


    /**
     * Keeps the first contact for each contact id and preserves order by checking every element
     * against all kept ones, so cost grows with the square of the list size. Ids 5, 7, 5 give 5,
     * 7.
     */
    public ArrayList<ContactResult> removeDuplicates(ArrayList<ContactResult> list) {

        // Create a new ArrayList
        ArrayList<ContactResult> newList = new ArrayList<ContactResult>();

        // Traverse through the first list
        for (ContactResult element : list) {

            if (newList.size() == 0) {
                newList.add(element);
            } else {

                boolean flag = false;

                for (int i = 0; i < newList.size(); i++) {
                    if (newList.get(i).getContactID().equals(element.getContactID())) {
                        flag = true;
                        break;
                    }
                }

                if (flag == false) {
                    newList.add(element);
                }

            }

        }

        // return the new list
        return newList;
    }


    /**
     * Clears the number field and hides the group spinner before opening the picker; the field is
     * refilled in onActivityResult. The outer view is passed because the parameter shadows the
     * field.
     */
    class ContactClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            contactLayout.setVisibility(View.VISIBLE);
            groupSpinner.setVisibility(View.GONE);
            txtNumber.setText("");

            loadContactPicker(SendSMSFragment.this.view);

        }
    }

    /**
     * Shared by the schedule checkbox and the date field. Unchecking clears and hides both date
     * and time so old values are not reused; checking sets the calendar to the "Asia/Calcutta"
     * zone and opens a date picker starting at the current date.
     */
    class scheduledSmsClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!scheduledSmsCheckBox.isChecked()) {

                dateText.setText("");
                dateText.setVisibility(View.INVISIBLE);
                timeText.setText("");
                timeText.setVisibility(View.INVISIBLE);

            } else {

                currentCalender.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                dateText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthofYear, int dayofMonth) {
                        // DatePicker months start at 0, so picking March arrives as 2, is shown as
                        // 3 and is compared back as 2 against Calendar.MONTH, which also starts at
                        // 0.
                        int month = monthofYear + 1;
                        dateText.setText(dayofMonth + "-" + month + "-" + year);

                        if (currentCalender.get(DAY_OF_MONTH) == dayofMonth &&
                                currentCalender.get(YEAR) == year
                                && currentCalender.get(MONTH) == month - 1) {
                            isDateCurrentDay = true;

                        } else {
                            isDateCurrentDay = false;

                        }

                    }
                }, currentCalender.get(YEAR), currentCalender.get(MONTH), currentCalender.get(DAY_OF_MONTH));

                // The minimum date lies slightly before now, so today and later dates stay
                // selectable and earlier ones do not.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();


            }
        }
    }

    /**
     * Shows the placeholder button and its hint only while dynamic messaging is checked.
     */
    class dynamicMessagingCheckBoxClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (dynamicMessagingCheckBox.isChecked()) {
                insertNameholderBtn.setVisibility(View.VISIBLE);
                insertNameHint.setVisibility(View.VISIBLE);

            } else {
                insertNameholderBtn.setVisibility(View.GONE);
                insertNameHint.setVisibility(View.GONE);
            }
        }
    }

    class insertNameBtnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            msg = message.getText().toString();

            if (msg.equals(null)) {


                msg = "#name#";
                message.setText(msg);
                message.setSelection(message.getText().length());


            } else {

                // The placeholder is added at the end of the text rather than at the cursor, and
                // the cursor is then moved to the end.
                msg = msg.concat("#name#");
                message.setText(msg);
                message.setSelection(message.getText().length());
            }

        }
    }

    /**
     * Keeps the text before the last "-", so a label "G1-12" stores "G1" in group for the group
     * send calls.
     */
    class groupSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            group = adapterView.getItemAtPosition(i).toString();
            group = group.substring(0, group.lastIndexOf('-'));

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    }

    class EdittextScheduleTimeClickListener implements View.OnClickListener {

        /**
         * This calendar is created with the listener in onCreateView and set to "now" on each tap,
         * so the past-time check compares against the moment of the tap.
         */
        final Calendar calendar = Calendar.getInstance();
        /**
         * Starts as a copy of the tap time with hour and minute replaced, so the date part is
         * always today. Picking 14:10 after a tap at 14:30 is past; picking the same minute is
         * also past, because seconds and milliseconds are equal and the comparison is strict.
         */
        Calendar datetime = Calendar.getInstance();


        @Override
        public void onClick(View view) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            datetime.setTimeInMillis(calendar.getTimeInMillis());

            TimePickerDialog mTimePicker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int selectedHour, int selectedMinute) {
                    datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    datetime.set(Calendar.MINUTE, selectedMinute);
                    // On today's date a past time shows an alert and leaves the field unchanged;
                    // for other dates the field is set either way and isTimeFuture is not checked
                    // when sending.
                    if (isDateCurrentDay) {
                        if (datetime.getTimeInMillis() > calendar.getTimeInMillis()) {
                            isTimeFuture = true;
                            timeText.setText(selectedHour + ":" + selectedMinute);

                        } else {
                            isTimeFuture = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(picker.getContext());
                            builder.setIcon(R.drawable.warning);
                            builder.setTitle("Alert");
                            builder.setMessage("Past Time Cannot be Scheduled");
                            builder.setPositiveButton("OK", null);
                            builder.setCancelable(true);
                            builder.create().show();

                        }
                    } else {
                        if (datetime.getTimeInMillis() > calendar.getTimeInMillis()) {
                            isTimeFuture = true;

                        } else {
                            isTimeFuture = false;
                        }
                        timeText.setText(selectedHour + ":" + selectedMinute);

                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

            mTimePicker.show();

        }


    }

    /**
     * Opens a chooser for text/csv content; the chosen file is read in onActivityResult under
     * PICKER_FILE_REQUEST.
     */
    class ContactFromCSVSelectedListener implements View.OnClickListener {
        public ContactFromCSVSelectedListener() {


        }

        @Override
        public void onClick(View view) {
            final Intent fetchFile = new Intent(Intent.ACTION_GET_CONTENT);
            fetchFile.setType("text/csv");
            final Intent fetchFileChooser = Intent.createChooser(fetchFile, "Choose a CSV File");
            startActivityForResult(fetchFileChooser, PICKER_FILE_REQUEST);

        }
    }

    /**
     * Only shows the number field; contactPicked and any earlier picked list keep their values.
     */
    class manualEntryClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(manualEntryContactButton.isChecked()){
                contactLayout.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Opens the template screen on every click whatever the box state; the chosen text returns
     * under request code 22.
     */
    class manageTemplatesCheckBoxClickedListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(),ManageTemplatesActivity.class);
            startActivityForResult(intent,22);
        }
    }

    /**
     * Hides the number field, asks the presenter for groups (answered in loadingGrp) and clears
     * contactPicked so dynamic messaging is refused for group sends.
     */
    class GroupClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (groupRadioButton.isChecked()) {
                contactLayout.setVisibility(View.GONE);
                smsPresenter.obtainGroups(username, api_password);
                contactPicked = false;
            }

        }
    }

    class SenderIdclickedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Stores the displayed text as the sender id passed to every send and schedule call.
            senderId = adapterView.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Maps each route label to the integer sent as priority; any other label gets 12, the same as
     * "Scrub".
     */
    class RouteItemclickedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            selectedItem = adapterView.getItemAtPosition(i).toString();
            switch (selectedItem) {
                case "OTP":
                    priority = 4;
                    break;
                case "Promo":
                    priority = 8;
                    break;
                case "Enterprise":
                    priority = 11;
                    break;
                case "Scrub":
                    priority = 12;
                    break;
                case "Intrl":
                    priority = 18;
                    break;
                default:
                    priority = 12;
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Reuses the single dialog, which a touch outside cannot dismiss. Each call starts a thread
     * that sleeps in 200 ms steps while the dialog is showing and ends once hideProgressBar
     * dismisses it.
     */
    public void showProgressBar() {

        progressDialog.setTitle("Sending SMS");        // Setting Title
        progressDialog.setMessage("Sending your SMS"); // Setting Message
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
        progressDialog.show(); // Display Progress Dialog

        new Thread(new Runnable() {
            public void run() {
                try {
                    while (progressDialog.isShowing() && progressDialog.getProgress() <= progressDialog
                            .getMax()) {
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

    /**
     * Called by every presenter callback; dismissing a dialog that is not showing has no effect.
     */
    public void hideProgressBar() {
        progressDialog.dismiss();
    }


    /**
     * Called after a successful plain schedule: resets both spinners to their first item, unchecks
     * contact and group, clears the number and sets the message to a single space. toggle does not
     * fire the click listener, so the date and time are only hidden here and their text stays.
     */
    void refreshUI() {

        routeSpinner.setSelection(0);
        senderIDSpinner.setSelection(0);
        contactButton.setChecked(false);
        txtNumber.setText("");
        groupRadioButton.setChecked(false);
        message.setText(" ");
        if (scheduledSmsCheckBox.isChecked()) {
            scheduledSmsCheckBox.toggle();
            dateText.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        }
    }


}
