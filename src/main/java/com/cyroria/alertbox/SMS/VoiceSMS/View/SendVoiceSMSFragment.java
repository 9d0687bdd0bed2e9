/*
 * An Android screen that sends or schedules a voice message through SendVoiceSMSFragmentPresenter,
 * and also acts as that presenter's view. Recipients come from the contact picker, a CSV file,
 * manual entry into txtNumber, or a group held on the server. The voice comes from a saved
 * template chosen in a spinner; other radio buttons save a new template from a URL or open the
 * TextToVoice and VoiceRecorder screens. The Send button checks the selections in a fixed order
 * and then calls one of four presenter methods. The presenter answers through the callback methods
 * below, and each one closes the progress dialog and then shows a success or error dialog based on
 * the response text. Shared state includes the credentials read from the "Info" preferences, the
 * chosen group name and voice ID, and the isCurrentDate and isFutureTime flags that the pickers
 * set and the send handler reads.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.View;

import android.Manifest;
import android.app.Activity;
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
import android.os.AsyncTask;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyroria.alertbox.AlertboxUtils;
import com.cyroria.alertbox.R;
import com.cyroria.alertbox.SMS.VoiceSMS.Presenter.SendVoiceSMSFragmentPresenter;
import com.cyroria.alertbox.SMS.VoiceSMS.TextToVoice.View.TextToVoice;
import com.cyroria.alertbox.SMS.VoiceSMS.VoiceRecorder.View.VoiceRecorder;
import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.LimitColumn;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SendVoiceSMSFragment extends Fragment implements SendVoiceSMSFragmentPresenter.SendVoiceSMSView{

    public static final String PAGE_TITLE = "Voice";
    /**
     * contactRadioButton, manualEntryRadioButton, contactCSVRadioButton and groupRadioButton
     * choose where recipients come from. The other four choose how the voice is supplied, and only
     * radiochooseVoiceTemplate allows sending.
     */
    private RadioButton groupRadioButton,radiochooseVoiceTemplate,manualEntryRadioButton,
            saveVoiceTemplateRadioButton,voiceRecorderRadioButton,textToVoiceRadioButton,contactRadioButton,contactCSVRadioButton;
    private View view;
    /**
     * One builder is reused for most dialogs. Each use sets its own title, message, icon and
     * positive button before create() and show(), so the text of the previous dialog is replaced.
     */
    private AlertDialog.Builder builder;
    private Spinner savedTemplateSpinner,groupSpinner;
    private TextInputLayout manualEntryLayout,urlLayout,filenameLayout,dateInputLayout,timeInputLayout;
    private SendVoiceSMSFragmentPresenter sendVoiceSMSFragmentPresenter;
    private String groupName;
    /**
     * voiceID and newvoicetemplate are parallel arrays filled by loadingVoicetemplates. Spinner
     * position i shows newvoicetemplate[i] and selects voiceID[i].
     */
    private String[] voiceID;
    private String[] newvoicetemplate;
    /**
     * username and api_password are passed to every presenter call. value holds the recipient text
     * read on send, and selectedVoiceId is set by the template spinner.
     */
    private String username,api_password,value,filename,urlString,selectedVoiceId;
    private TextInputEditText inputEditTexturl,inputEditTextfilename,dateInputEditText,timeInputEdiText;
    private TextView txtURL,txtFilename;
    private Button btnSave,sendSMS;
    private CheckBox scheduleVoiceSmsCheckBox;
    /**
     * scheduledTime is assembled by scheduleVoiceSms from the date and time fields. selectedTime
     * is its time part with colons replaced.
     */
    private String scheduledTime,selectedTime,csvFileName;
    private ProgressDialog progressDialog;
    /**
     * The date and time pickers set these flags, and the send handler reads them to reject a past
     * time on today's date.
     */
    private boolean isCurrentDate = false, isFutureTime = false;
    /**
     * This captures the moment the fragment is created. The date picker opens on its day and
     * treats that day as today.
     */
    final Calendar currentCalender = Calendar.getInstance();
    /**
     * Holds the byte length reported for the template URL by the background task. Android's
     * URLConnection reports -1 when the server gives no length.
     */
    long voiceSMSFIleSize;
    double voiceSMSFIleSizeMB;
    private Uri fileUri;

    public static SendVoiceSMSFragment newInstance() {
        return new SendVoiceSMSFragment();
    }

    /** CODE FOR DISPLAYING CONTACT PICKER **/
    private ArrayList<ContactResult> results = new ArrayList<>();
    /**
     * 991 serves both as the picker's activity-result code and as the READ_CONTACTS permission
     * request code. 7 marks the CSV file chooser result.
     */
    private static final int CONTACT_PICKER_REQUEST = 991,PICKER_FILE_REQUEST = 7;
    /**
     * Holds the comma-separated recipient numbers. The contact picker or CSV import fills it, or
     * the user types into it, and the send handler reads it into value.
     */
    private EditText txtNumber;

    public SendVoiceSMSFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_voice_sm, container, false);
        txtNumber = view.findViewById(R.id.textphonenum);
        // Dialogs are built on the inflated view's context, so the layout must be inflated before
        // this line.
        builder = new AlertDialog.Builder(view.getContext());
        // The presenter receives this fragment as its view and calls the callback methods back on
        // it.
        sendVoiceSMSFragmentPresenter = new SendVoiceSMSFragmentPresenter(this);
        progressDialog = new ProgressDialog(getContext());
        getActivity().setTitle(getString(R.string.sendSMS));


        SharedPreferences sharedPreferences = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sharedPreferences = getActivity().getSharedPreferences("Info",Context.MODE_PRIVATE);
        }
        // Missing credentials fall back to the literal text "null" and are passed to the presenter
        // unchanged.
        username=sharedPreferences.getString("username","null");
        api_password=sharedPreferences.getString("apiPassword","null");

        contactRadioButton = view.findViewById(R.id.number);
        contactRadioButton.setOnClickListener(new ContactClickedListener());

        groupRadioButton = view.findViewById(R.id.group);
        groupRadioButton.setOnClickListener(new GroupClickedListener());

        manualEntryRadioButton=view.findViewById(R.id.numberManualEntryVoice);
        manualEntryRadioButton.setOnClickListener(new ManualEntryClickedListener());

        contactCSVRadioButton =view.findViewById(R.id.pickFromCSVVoice);
        contactCSVRadioButton.setOnClickListener(new contactCSVRadioButtonClickedListener());

        saveVoiceTemplateRadioButton = view.findViewById(R.id.addVoicetemplate);
        saveVoiceTemplateRadioButton.setOnClickListener(new saveVoiceTemplateClickedListener());

        textToVoiceRadioButton = view.findViewById(R.id.texttoVoiceRadioButton);
        textToVoiceRadioButton.setOnClickListener(new textoVoiceRadioButtonClickedListener());

        voiceRecorderRadioButton = view.findViewById(R.id.voiceRecorderBtn);
        voiceRecorderRadioButton.setOnClickListener(new voiceRecorderRadioButtonClickedListener());

        txtURL=view.findViewById(R.id.txtUrl);

        radiochooseVoiceTemplate=view.findViewById(R.id.radiovoicetemplate);
        radiochooseVoiceTemplate.setOnClickListener(new radioChooseVoiceTemplateClickedListener());

        manualEntryLayout=view.findViewById(R.id.numberInputLayout);
        urlLayout=view.findViewById(R.id.urlLayout);
        inputEditTexturl=view.findViewById(R.id.Url);
        filenameLayout=view.findViewById(R.id.filenameLayout);
        inputEditTextfilename=view.findViewById(R.id.filename);

        savedTemplateSpinner=view.findViewById(R.id.spinnervoicetemplate);
        // Templates are requested at once. The spinner is filled only later, when the presenter
        // calls loadingVoicetemplates.
        sendVoiceSMSFragmentPresenter.obtainVoicetemplates(username,api_password);
        savedTemplateSpinner.setOnItemSelectedListener(new voiceTemplateClickedListener());

        groupSpinner= view.findViewById(R.id.group_spinner);
        groupSpinner.setOnItemSelectedListener(new groupSelectedListener());

        scheduleVoiceSmsCheckBox = view.findViewById(R.id.scheduleVoiceSmsCheckBox);
        scheduleVoiceSmsCheckBox.setOnClickListener(new scheduleVoiceSmsCheckBoxChecked());

        dateInputLayout = view.findViewById(R.id.datePickerLayout);
        dateInputEditText = view.findViewById(R.id.datePickerVoiceSms);
        // The date field shares the checkbox listener. Tapping it reopens the date picker while
        // the checkbox is checked.
        dateInputEditText.setOnClickListener(new scheduleVoiceSmsCheckBoxChecked());

        timeInputLayout = view.findViewById(R.id.timePickerLayout);
        timeInputEdiText = view.findViewById(R.id.timePickerVoiceSms);
        timeInputEdiText.setOnClickListener(new timeInputEditTextClickedListener());


        btnSave=view.findViewById(R.id.btnSave);
        sendSMS=view.findViewById(R.id.sendsms);

        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first check needs at least one recipient source. Any of the four radio
                // buttons is enough to pass it.
                if((!contactRadioButton.isChecked()&&!manualEntryRadioButton.isChecked()&&!groupRadioButton.isChecked()&&!contactCSVRadioButton.isChecked()))
                {
                    builder.setIcon(R.drawable.warning)
                            .setTitle("Warning")
                            .setMessage(" Please select either from contacts/CSV file/groups/ manual entry")
                            .setPositiveButton("OK",null)
                            .create()
                            .show();
                    return;
                }

                value=txtNumber.getText().toString();

                // Only the contact and manual sources need text in txtNumber. The group and CSV
                // sources pass this check even when the field is empty.
                if((contactRadioButton.isChecked()||manualEntryRadioButton.isChecked())&&value.length()==0)
                {
                    builder
                            .setTitle("Warning")
                            .setIcon(R.drawable.warning)
                            .setMessage("Please select atleast one recipient number")
                            .setPositiveButton("OK",null)
                            .create()
                            .show();
                    txtNumber.requestFocus();
                    return;
                }

                // Sending needs the saved-template option; the recorder, text-to-voice and
                // save-from-URL options do not pass this check.
                if(!radiochooseVoiceTemplate.isChecked())
                {
                    builder
                            .setTitle("Warning")
                            .setIcon(R.drawable.warning)
                            .setMessage("Please choose a voice template")
                            .setPositiveButton("OK",null)
                            .create()
                            .show();
                    return;
                }


                // The progress dialog is shown before the schedule checks, so each failing check
                // below hides it again before showing its warning.
                showProgressBar();
                /** To check whether the Check Box is selected to schedule SMS or normal SMS to get sent **/
                if(scheduleVoiceSmsCheckBox.isChecked()){
                    /** To check whether date is selected or not, else it throws an error **/
                    if(dateInputEditText.getText().toString().equals("")){
                        hideProgressBar();
                        builder.setIcon(R.drawable.warning)
                                .setTitle("Warning")
                                .setMessage(" Please select a valid date")
                                .setPositiveButton("OK",null)
                                .create()
                                .show();
                        dateInputEditText.requestFocus();
                        return;
                    }
                    /** To check whether time is selected or not, else it throws an error **/
                    if(timeInputEdiText.getText().toString().equals("")){
                        hideProgressBar();
                        builder.setIcon(R.drawable.warning)
                                .setTitle("Warning")
                                .setMessage(" Please select a valid time")
                                .setPositiveButton("OK",null)
                                .create()
                                .show();
                        timeInputEdiText.requestFocus();
                        return;
                    }

                    // A future time is demanded only for today's date. Any later date goes
                    // straight to scheduling, since the date picker does not allow days before
                    // today.
                    if(isCurrentDate){
                        if(isFutureTime){
                            scheduleVoiceSms();
                            return;
                        }else{
                            hideProgressBar();
                            builder.setIcon(R.drawable.error)
                                    .setTitle("Error")
                                    .setMessage(" Time selected is in the past. It cannot be scheduled.")
                                    .setPositiveButton("OK",null)
                                    .create()
                                    .show();
                            return;
                        }
                    }else{
                        scheduleVoiceSms();
                        return;
                    }
                }else if(groupRadioButton.isChecked()){
                    sendVoiceSMSFragmentPresenter.sendgroupVoiceSms(username,api_password,groupName,selectedVoiceId);
                }else{
                    sendVoiceSMSFragmentPresenter.sendVoicemessage(username,api_password,selectedVoiceId,value);
                }



            }
        });

        return view;
    }

    @Override
    public void scheduleVoiceSmsNormalSent(String response) {
        hideProgressBar();
        if(response.contains("_voice_")){
            builder.setTitle("Success")
                    .setMessage(" Voice SMS scheduled successfully")
                    .setIcon(R.drawable.check)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }else{
            builder.setIcon(R.drawable.error)
                    .setMessage(response)
                    .setTitle("Error")
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }
    }

    @Override
    public void scheduleVoiceSmsGroupSent(String response) {
        hideProgressBar();
        if(response.contains("Voice Call Scheduled successfully")){
            builder.setTitle("Success")
                    .setMessage(" Voice SMS scheduled successfully")
                    .setIcon(R.drawable.check)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }else{
            builder.setTitle("Error")
                    .setMessage(response)
                    .setIcon(R.drawable.error)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }
    }

    /** method to schedule voice SMS **/
    void scheduleVoiceSms(){
        scheduledTime = dateInputEditText.getText().toString();
        scheduledTime = scheduledTime.concat("-");
        selectedTime = timeInputEdiText.getText().toString();
        selectedTime = selectedTime.replace(":","-");
        scheduledTime = scheduledTime.concat(selectedTime);
        if(groupRadioButton.isChecked()){

            sendVoiceSMSFragmentPresenter.scheduleVoiceSmsGroup(username,api_password,groupName,selectedVoiceId,scheduledTime);
        }else{

            sendVoiceSMSFragmentPresenter.scheduleVoiceSmsContacts(username,api_password,selectedVoiceId,value,scheduledTime);
        }
    }



    /**
     * Opens the multi-contact picker when READ_CONTACTS is already granted, with results
     * preselected so earlier choices stay ticked. Otherwise it asks for the permission under the
     * same code, and onRequestPermissionsResult opens the picker once the permission is granted.
     */
    private void loadContactPicker(View view) {

        if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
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
                    .setSelectedContacts(results) //pre-selects the previously chosen contacts
                    .setLoadingType(1)
                    .limitToColumn(LimitColumn.PHONE)
                    .setActivityAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .showPickerForResult(CONTACT_PICKER_REQUEST);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PICKER_REQUEST);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String[]> list = new ArrayList<String[]>();
        String line;
        String contacts="";
        String temp = "";
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // get the result back.
                results.clear();
                // The list is cleared and refilled from the picker, then duplicates are removed.
                // Because of this, results always mirrors the latest selection, and the next
                // picker opens with exactly those contacts ticked.
                results.addAll(MultiContactPicker.obtainResult(data));
                results = removeDuplicates(results);
                if (results.size() > 0) {
                    Log.d("MyTag",results.get(0).getDisplayName());
                    for (int i =0; i<results.size(); i++){
                        // Only the first phone number of each contact is used. For example, two
                        // contacts give "111,222," before the trailing comma is cut off.
                        contacts= contacts+results.get(i).getPhoneNumbers().get(0).getNumber()+",";

                    }
                    // The size check above ensures contacts ends with a comma, which this
                    // substring drops.
                    String name = contacts.substring(0, contacts.length() - 1);
                    txtNumber.setText(name);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("User closed the picker without selecting items.");
            }
        }

        else if(requestCode==PICKER_FILE_REQUEST)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                fileUri = data.getData();
                csvFileName = fileUri.getPath();
                try
                {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                    InputStreamReader csvStreamReader = new InputStreamReader(inputStream);
                    BufferedReader br= new BufferedReader(csvStreamReader);

                    // Each line is split on commas, but only the first column is read afterwards.
                    while((line = br.readLine())!=null){
                        list.add(line.split(","));
                    }
                    br.close();

                    for(int i=0;i<list.size();i++) {
                        // A row is kept only when isNumbersOnly returns 1 and the number is
                        // exactly 10 characters long. For example, "1234567890,Name" adds
                        // "1234567890,". The first bad row shows a toast and returns, so txtNumber
                        // keeps its earlier text.
                        if (AlertboxUtils.isNumbersOnly(list.get(i)[0]) == 1) {
                            if (list.get(i)[0].length() == 10) {
                                temp = list.get(i)[0] + ",";
                                contacts = contacts + temp;
                            }else{
                                Toast.makeText(getActivity(), "This is an invalid number", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else {
                            Toast.makeText(getActivity(), "This is not a valid mobile number. Please retry", Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                    System.out.println("Contacts from CSV "+contacts);
                    manualEntryLayout.setVisibility(View.VISIBLE);
                    // Unlike the picker path, this text keeps its trailing comma.
                    txtNumber.setText(contacts);

                }

                catch (IOException e){
                    // Any read failure, including a failure to open the stream, ends here with a
                    // toast, and the number field stays as it was.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "The CSV file could not be read. Please retry", Toast.LENGTH_LONG).show();
                }

            }
            else if(resultCode==Activity.RESULT_CANCELED)
            {
                System.out.println(" User didnt pick a file");
            }

        }

    }


    /**
     * Returns a new list that keeps the first contact for each contact ID, in the original order.
     * For example, IDs [4, 7, 4] give [4, 7]. Each item is compared against everything kept so
     * far, and an empty input gives an empty list.
     */
    public ArrayList<ContactResult> removeDuplicates(ArrayList<ContactResult> list) {
        // Store unique items in result.
        ArrayList<ContactResult> result = new ArrayList<>();
        boolean check;
        for (ContactResult item : list) {
            //Result Arraylist is Empty.
            if(result.size() == 0) {
                result.add(item);
            }else {
                check = false;
                //Checking Each Item in List using IDs
                for(int i = 0; i < result.size(); i++) {
                    if(result.get(i).getContactID().equals(item.getContactID())) {
                        check = true;
                        break;
                    }
                }
                if(!check) {
                    result.add(item);
                }
            }
        }
        return result;
    }



    @Override
    public void loadingGrp(String[] grouplist) {
        if(grouplist!=null) {
            ArrayList<String> al = new ArrayList<String>(Arrays.asList(grouplist));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_ui, al);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_ui);
            groupSpinner.setAdapter(spinnerArrayAdapter);
            groupSpinner.setVisibility(View.VISIBLE);
        }
        else
        {
            groupSpinner.setVisibility(View.GONE);
            groupRadioButton.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.warning);
            builder.setTitle("Alert");
            builder.setMessage("You Don't have any Groups");
            builder.setPositiveButton("OK",null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void savingVoiceId(String SaveVoiceId) {
        hideProgressBar();
        if(SaveVoiceId.toLowerCase().contains("voice")){
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.check);
            builder.setTitle("Success");
            builder.setMessage("MP3 has been Saved Successfully");
            builder.setPositiveButton("OK",null);
            builder.setCancelable(true);
            builder.create().show();
            sendVoiceSMSFragmentPresenter.obtainVoicetemplates(username,api_password);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.error);
            builder.setTitle("Alert");
            builder.setMessage("OnlyMP3 Files are Supported");
            builder.setPositiveButton("OK",null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void loadingVoicetemplates(String[] savedVoicetemplateList) {
        if(savedVoicetemplateList == null){
            savedTemplateSpinner.setVisibility(View.GONE);
        }else{
            voiceID = new String[savedVoicetemplateList.length];
            newvoicetemplate = new String[savedVoicetemplateList.length];
            for(int i=0;i<savedVoicetemplateList.length;i++)
            {
                voiceID[i] = savedVoicetemplateList[i].substring(savedVoicetemplateList[i].lastIndexOf('-')+1);
                newvoicetemplate[i] = savedVoicetemplateList[i].substring(0, savedVoicetemplateList[i].lastIndexOf('-'));
                newvoicetemplate[i] = newvoicetemplate[i] + " ";
                System.out.println("string in"+newvoicetemplate[i]);
                System.out.println("The voice ID "+voiceID[i]);
            }

            ArrayList<String> al = new ArrayList<String>(Arrays.asList(newvoicetemplate));

            // getActivity() is null when the fragment is not attached. In that case the spinner
            // keeps its old adapter, while the ID arrays have already been replaced.
            if(getActivity()!=null)
            {
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_ui, al);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_ui);
                savedTemplateSpinner.setAdapter(spinnerArrayAdapter);
            }

        }


    }


    @Override
    public void voiceSMScallsent(String voiceCallResponse) {
        hideProgressBar();
        if(voiceCallResponse.toLowerCase().contains("_voice_")){
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.check);
            builder.setTitle("Success");
            builder.setMessage("Voice SMS has been sent successfully");
            builder.setPositiveButton("OK",null);
            builder.setCancelable(true);
            builder.create().show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setIcon(R.drawable.error);
            builder.setTitle("Error");
            builder.setMessage(voiceCallResponse);
            builder.setPositiveButton("OK",null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), VoiceRecorder.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();

            }
        }

        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the same picker settings as loadContactPicker, so the picker looks the same
                // whether or not the permission had to be asked for first.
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
                        .setSelectedContacts(results) //pre-selects the previously chosen contacts
                        .setLoadingType(1)
                        .limitToColumn(LimitColumn.PHONE)
                        .setActivityAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out,
                                android.R.anim.fade_in,
                                android.R.anim.fade_out)
                        .showPickerForResult(CONTACT_PICKER_REQUEST);
            }
            else
            {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * This is the code used to request RECORD_AUDIO, and onRequestPermissionsResult matches it.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private static final int AUDIO_ACCESS_REQUEST = 200;
    /**
     * When the user has denied RECORD_AUDIO before, a dialog explains the need first, and its OK
     * button makes the request. Otherwise the permission is requested directly.
     */
    private void requestPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            //The user has denied the permission previously, so explain why it is needed
            builder.setTitle("Permission Needed")
                    .setMessage("This permission is required to record audio in your phone")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        sendVoiceSMSFragmentPresenter.obtainVoicetemplates(username,api_password);
    }


    /**
     * Shows the number field, hides the group spinner and opens the picker. It passes the
     * fragment's root view, because the parameter named view hides that field.
     */
    class  ContactClickedListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            manualEntryLayout.setVisibility(View.VISIBLE);
            groupSpinner.setVisibility(View.GONE);
            loadContactPicker(SendVoiceSMSFragment.this.view);

        }
    }

    /**
     * Only reveals the number field for typing; nothing is filled in.
     */
    class ManualEntryClickedListener implements View.OnClickListener{


        @Override
        public void onClick(View view) {
            if(manualEntryRadioButton.isChecked())
            {
                manualEntryLayout.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Opens a chooser for content of MIME type text/csv. The chosen file returns to
     * onActivityResult under PICKER_FILE_REQUEST.
     */
    class contactCSVRadioButtonClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent chooseFile;
            Intent intent;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("text/csv");
            intent = Intent.createChooser(chooseFile, "Choose a CSV File");
            startActivityForResult(intent, PICKER_FILE_REQUEST);


        }
    }


    /**
     * Hides the number field and asks the presenter for groups, which arrive through loadingGrp.
     */
    class GroupClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(groupRadioButton.isChecked())
            {
                manualEntryLayout.setVisibility(View.GONE);
                sendVoiceSMSFragmentPresenter.obtainGroups(username,api_password);

            }
        }
    }

    /**
     * Keeps the text before the last '-' of the chosen entry. For example, "Sales-12" gives
     * groupName "Sales".
     */
    class groupSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {

            groupName = parent.getItemAtPosition(pos).toString();
            groupName = groupName.substring(0, groupName.lastIndexOf('-'));
        }

        public void onNothingSelected(AdapterView arg0) {
        }
    }

    /**
     * Spinner positions match voiceID indexes, because both come from the same loop in
     * loadingVoicetemplates.
     */
    class voiceTemplateClickedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {

            selectedVoiceId = voiceID[pos];
        }

        public void onNothingSelected(AdapterView arg0) {
        }
    }

    /**
     * Shows the template spinner and hides the save-from-URL inputs and their Save button.
     */
    class radioChooseVoiceTemplateClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(radiochooseVoiceTemplate.isChecked())
            {
                savedTemplateSpinner.setVisibility(View.VISIBLE);
                txtURL.setVisibility(View.GONE);
                urlLayout.setVisibility(View.GONE);
                filenameLayout.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);


            }

        }
    }

    /**
     * Shows or hides the URL, filename and Save button together. A fresh save listener is attached
     * each time the fields are shown.
     */
    class saveVoiceTemplateClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(saveVoiceTemplateRadioButton.isChecked())
            {
                txtURL.setVisibility(View.VISIBLE);
                urlLayout.setVisibility(View.VISIBLE);
                filenameLayout.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                btnSave.setOnClickListener(new btnSaveVoiceTemplateClickedListener());
            }
            else if(!saveVoiceTemplateRadioButton.isChecked())
            {
                txtURL.setVisibility(View.GONE);
                urlLayout.setVisibility(View.GONE);
                filenameLayout.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the filename before the URL, then measures the remote file in the background before
     * asking the presenter to save it.
     */
    class btnSaveVoiceTemplateClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            urlString=inputEditTexturl.getText().toString();
            filename=inputEditTextfilename.getText().toString();


            if(filename.length()==0)
            {
                inputEditTextfilename.requestFocus();
                builder.setIcon(R.drawable.warning);
                builder.setTitle("Alert");
                builder.setMessage("Filename cannot be empty");
                builder.setPositiveButton("OK",null);
                builder.setCancelable(true);
                builder.create().show();

                return;
            }


            else if(urlString.length()==0)
            {
                builder.setIcon(R.drawable.warning);
                builder.setTitle("Alert");
                builder.setMessage("Url field cannot be empty");
                builder.setPositiveButton("OK",null);
                builder.setCancelable(true);
                builder.create().show();
                inputEditTexturl.requestFocus();
                return;
            }

            // The connection runs in doInBackground because Android does not allow network calls
            // on the main thread. The result is handled in onPostExecute, on the UI thread.
            AsyncTask<Void,Long,AlertDialog.Builder> task= new AsyncTask<Void,Long,AlertDialog.Builder>() {
                @Override
                protected AlertDialog.Builder doInBackground(Void... params) {

                    try {
                        URL fileToBeDownloaded = new URL(urlString);
                        URLConnection connection = fileToBeDownloaded.openConnection();
                        connection.connect();
                        // Only the headers are needed here; the length comes from the server's
                        // Content-Length, or is -1 when it is unknown.
                        voiceSMSFIleSize = connection.getContentLength();

                    } catch (Exception e) {
                        // Any failure returns a ready builder for onPostExecute to show. Returning
                        // null means the size was read.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SendVoiceSMSFragment.this.view.getContext());
                        builder.setIcon(R.drawable.warning);
                        builder.setTitle("Alert");
                        builder.setMessage("File Could not be Uploaded. Please Try again Later");
                        return builder;
                    }

                    return null;
                }

                // The size is checked once the task has read it; a URL that could not be reached
                // shows the task's alert and nothing is saved.
                @Override
                protected void onPostExecute(AlertDialog.Builder result) {
                    if (result != null) {
                        result.create().show();
                        return;
                    }
            // When the size is unknown or zero, the 2 MB limit cannot be checked, so the template
            // is saved directly.
            if(voiceSMSFIleSize == -1 || voiceSMSFIleSize == 0){
                filename = inputEditTextfilename.getText().toString();
                showProgressBar();
                sendVoiceSMSFragmentPresenter.saveVoiceTemplate(username,api_password,urlString,filename);
            }else{
                // Bytes are converted to decimal megabytes. For example, 2,500,000 bytes is 2.5
                // and is rejected, while 1,800,000 bytes is 1.8 and is saved.
                voiceSMSFIleSizeMB = (double)voiceSMSFIleSize*0.000001;
                if (voiceSMSFIleSizeMB > 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendVoiceSMSFragment.this.view.getContext());
                    builder.setIcon(R.drawable.warning);
                    builder.setTitle("Alert");
                    builder.setMessage("File Size has Exceeded 2MB Limit");
                    builder.create().show();
                } else {
                    showProgressBar();
                    sendVoiceSMSFragmentPresenter.saveVoiceTemplate(username,api_password,urlString,filename);
                }
                System.out.println(" FILE SIZE IS :" +voiceSMSFIleSizeMB);
            }
                }
            };
            task.execute();
        }
    }

    /**
     * Hides the template and URL inputs. It opens VoiceRecorder at once when RECORD_AUDIO is
     * granted, and otherwise asks for the permission first.
     */
    class voiceRecorderRadioButtonClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (voiceRecorderRadioButton.isChecked()) {
                savedTemplateSpinner.setVisibility(View.GONE);
                txtURL.setVisibility(View.GONE);
                urlLayout.setVisibility(View.GONE);
                filenameLayout.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    //Execute this function to request for permission
                    requestPhonePermission();
                } else {
                    Intent intent = new Intent(getActivity(), VoiceRecorder.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Hides the template and URL inputs and opens the TextToVoice screen.
     */
    class textoVoiceRadioButtonClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (textToVoiceRadioButton.isChecked()) {
                savedTemplateSpinner.setVisibility(View.GONE);
                txtURL.setVisibility(View.GONE);
                urlLayout.setVisibility(View.GONE);
                filenameLayout.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), TextToVoice.class);
                startActivity(intent);
            }
        }
    }


    @Override
    public void apiFailure() {
        hideProgressBar();
        builder.setTitle("Error")
                .setMessage(R.string.ApiFailedError)
                .setIcon(R.drawable.error)
                .setPositiveButton("OK",null)
                .create()
                .show();
    }


    /**
     * Sets up and shows the one shared progress dialog. It is used for sending, scheduling and
     * template saving alike, so the title always reads "Sending Voice SMS".
     */
    public void showProgressBar(){
        progressDialog.setTitle("Sending Voice SMS");
        progressDialog.setMessage("Sending your voice SMS");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    while (progressDialog.isShowing() && progressDialog.getProgress()<= progressDialog.getMax()){
                        Thread.sleep(200);
                    }

                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        new Handler(){
            public void HandleMessage(Message message){
                super.handleMessage(message);
                progressDialog.incrementProgressBy(1);
            }
        };
    }

    @Override
    public void groupvoiceSMSsent(String voiceCallResponse) {
        hideProgressBar();
        if(voiceCallResponse.compareToIgnoreCase("Voice Call Processed Successfully")==0){
            builder.setIcon(R.drawable.check)
                    .setTitle("Success")
                    .setMessage(voiceCallResponse)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }else{
            builder.setIcon(R.drawable.warning)
                    .setTitle("Warning")
                    .setMessage(voiceCallResponse)
                    .setPositiveButton("OK",null)
                    .create()
                    .show();
        }

    }

    /**
     * Each presenter callback calls this first, so the progress dialog closes before the result
     * dialog appears.
     */
    public void hideProgressBar(){
        progressDialog.dismiss();
    }

    /** indicate whether the selected time is future time or past time **/
    class timeInputEditTextClickedListener implements View.OnClickListener{
        /**
         * The calendar is set to the current time whenever a time is picked, so "now" is the
         * moment of picking, not the moment the listener was built.
         */
        final Calendar calendar = Calendar.getInstance();
        /**
         * Built from today's date with the picked hour and minute, then compared with the current
         * moment.
         */
        Calendar dateTime = Calendar.getInstance();

        @Override
        public void onClick(View view) {
            // The picker opens on the hour and minute held in calendar and runs in 12-hour mode,
            // given by the false argument.
            new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    dateTime.setTimeInMillis(calendar.getTimeInMillis());
                    dateTime.set (Calendar.HOUR_OF_DAY, hourOfDay);
                    dateTime.set (Calendar.MINUTE, minute);

                    // For today, a time not after now is refused: isFutureTime becomes false and
                    // the field is left unfilled. For example, picking 10:15 at 10:30 shows the
                    // error.
                    if(isCurrentDate){
                        if(dateTime.getTimeInMillis()>calendar.getTimeInMillis()){
                            isFutureTime = true;
                            timeInputEdiText.setText(hourOfDay+":"+minute);
                        }else{
                            isFutureTime = false;
                            builder.setTitle("Error")
                                    .setIcon(R.drawable.error)
                                    .setMessage("Past time cannot be scheduled")
                                    .setPositiveButton("OK",null)
                                    .create()
                                    .show();
                        }
                    }else{
                        // For other dates, the flag is recorded and the field is filled either
                        // way, because the send handler checks isFutureTime only for today.
                        if(dateTime.getTimeInMillis()>calendar.getTimeInMillis()){
                            isFutureTime = true;
                        }else{
                            isFutureTime = false;
                        }
                        // The minute is not zero-padded, so 9:05 is stored as "9:5".
                        timeInputEdiText.setText(hourOfDay+":"+minute);
                    }

                }
            }, calendar.get (Calendar.HOUR_OF_DAY), calendar.get (Calendar.MINUTE), false).show();

        }
    }

    /**
     * Serves both the checkbox and the date field. Unchecking hides and clears both inputs;
     * checking shows them and opens the date picker.
     */
    class scheduleVoiceSmsCheckBoxChecked implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(!scheduleVoiceSmsCheckBox.isChecked()){
                dateInputLayout.setVisibility(View.GONE);
                dateInputEditText.setText("");
                timeInputLayout.setVisibility(View.GONE);
                // Clearing both fields means that re-checking the box requires picking a new date
                // and time, or the send handler's empty checks refuse the send.
                timeInputEdiText.setText("");
                return;
            }
            // Setting the zone recomputes currentCalender's fields for the Asia/Calcutta zone, so
            // "today" below is that zone's day.
            currentCalender.setTimeZone(TimeZone.getTimeZone ("Asia/Calcutta"));
            dateInputLayout.setVisibility(View.VISIBLE);
            timeInputLayout.setVisibility(View.VISIBLE);

            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months start at zero, hence the +1. For example, dayOfMonth 5 and
                    // monthOfYear 2 give "5-3-" followed by the year.
                    dateInputEditText.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
                    // (monthOfYear+1)-1 equals monthOfYear, which matches the zero-based
                    // Calendar.MONTH. The day, month and year must all match for isCurrentDate to
                    // be true.
                    if((currentCalender.get(Calendar.DAY_OF_MONTH)==dayOfMonth)&&(currentCalender.get(Calendar.MONTH) == (monthOfYear+1)-1)&&(currentCalender.get(Calendar.YEAR) == year)){
                        isCurrentDate = true;
                    }else{
                        isCurrentDate = false;
                    }
                }
            },currentCalender.get(Calendar.YEAR),currentCalender.get(Calendar.MONTH),currentCalender.get(Calendar.DATE));
            // Setting the minimum date one second before now keeps today selectable and blocks
            // every earlier day.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
            datePickerDialog.show();

        }
    }
}
