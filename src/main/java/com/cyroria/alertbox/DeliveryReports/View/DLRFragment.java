/*
 * Lets the user choose a from and to date and time, turns them into epoch seconds, and asks
 * DLRPresenter for text or voice delivery reports depending on which radio button is checked. The
 * presenter answers through the DLRView callbacks displaytoCard, displayVoiceDetailstoCard and
 * apiFailure, which dismiss the shared progress dialog and either bind the returned array to the
 * RecyclerView through ListAdapter or voiceListAdapter, or show an error. Tapping a card opens
 * DLRMsgDetails with the chosen item and its track id. The credentials and the presenter are set
 * up in onCreateView, so the Go button can only send a request after the view exists. The
 * from-date picker sets isDateCurrentDay, and the from-time picker reads it, so the result of the
 * time check depends on which date was picked before it.
 */
package com.cyroria.alertbox.DeliveryReports.View;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.DeliveryReports.Model.DLRModel;
import com.cyroria.alertbox.DeliveryReports.Model.DLRVoiceModel;
import com.cyroria.alertbox.DeliveryReports.Presenter.DLRPresenter;
import com.cyroria.alertbox.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DLRFragment extends Fragment implements DLRPresenter.DLRView{
    /**
     * Inflated root of the fragment; the result callbacks use it as the toast context and to look
     * up the recycler view.
     */
    private View view;
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private voiceListAdapter voiceAdapter;
    private RadioButton textDLR,voiceDLR;
    private TextInputEditText fromDateEditText,fromTimeEditText,toDateEditText,toTimeEditText;
    private TextView instructionsTxt;
    private FloatingActionButton fabGo;
    /**
     * fromdatestamp and todatestamp are seconds since the epoch, from Date.getTime()/1000, and are
     * sent to the presenter; sentdatestamp is overwritten on every bind by both adapters.
     */
    private long fromdatestamp,todatestamp,sentdatestamp;
    Date date,sentDate;
    private ProgressDialog progressDialog;
    /**
     * username and api_password are read once in onCreateView; trackId is overwritten on each card
     * tap just before it goes into the intent.
     */
    private String username,api_password,trackId;
    private DLRPresenter dlrPresenter;
    private AlertDialog.Builder builder;
    private String voiceFilenameDLR="";

    /**
     * Today's year, month index and day, refreshed on each from-date click and used as the date
     * picker's starting date.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * isDateCurrentDay is written by the from-date picker and read by the from-time picker.
     */
    boolean isDateCurrentDay=false,isTimeFuture=false;


    public DLRFragment() {
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_deliveryreport,container,false);
        builder = new AlertDialog.Builder(getActivity());
        // This pattern matches the date half of "dd-MM-yyyy HH:mm" parsed in fabGoClickListener;
        // with the 00:00 and 23:59 defaults the first range covers today, 23*3600 + 59*60 = 86340
        // seconds wide.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = mdformat.format(new Date());

        fromDateEditText = view.findViewById(R.id.fromDatestamp);
        fromDateEditText.setText(strDate);
        fromDateEditText.setOnClickListener(new fromDateEditTextClickListener());

        fromTimeEditText = view.findViewById(R.id.fromTimestamp);
        fromTimeEditText.setText("00:00");
        fromTimeEditText.setOnClickListener(new fromTimeEditTextClickListener());

        toDateEditText = view.findViewById(R.id.toDatestamp);
        toDateEditText.setText(strDate);
        toDateEditText.setOnClickListener(new toDateEditTextClickListener());

        toTimeEditText = view.findViewById(R.id.toTimestamp);
        toTimeEditText.setText("23:59");
        toTimeEditText.setOnClickListener(new toTimeEditTextClickListener());


        fabGo = view.findViewById(R.id.generateReport);
        fabGo.setOnClickListener(new fabGoClickListener());

        textDLR = view.findViewById(R.id.textDLR);
        voiceDLR = view.findViewById(R.id.voiceDLR);

        instructionsTxt = view.findViewById(R.id.instructionsTxt);

        // One dialog serves every request: showProgressBar opens it before a presenter call and
        // each callback closes it.
        progressDialog = new ProgressDialog(getContext());

        getActivity().setTitle(getString(R.string.deliveryReport));

        SharedPreferences sharedPreferences = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sharedPreferences = getActivity().getSharedPreferences("Info",Context.MODE_PRIVATE);
        }
        // A missing key yields the four-letter string "null", not a Java null, and that string is
        // passed to the presenter.
        username = sharedPreferences.getString("username","null");
        api_password = sharedPreferences.getString("apiPassword","null");
        // The presenter keeps this fragment as its DLRView and reports results through the
        // overridden callbacks below.
        dlrPresenter = new DLRPresenter(this);

        return view;
    }

    @Override
    public void displaytoCard(DLRModel[] dlrModelArray) {
        // A null array means no data; the dialog is dismissed on both branches. A non-null empty
        // array takes the else branch and shows an empty list.
        if(dlrModelArray==null){
            hideProgressBar();
            Toast.makeText(view.getContext(),"No data found", Toast.LENGTH_LONG).show();
        }else{
            hideProgressBar();
            // The layout manager and adapter are rebuilt on each result, so a new result replaces
            // whatever list was on screen, text or voice.
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            listAdapter = new ListAdapter(dlrModelArray);
            recyclerView.setAdapter(listAdapter);
        }
    }

    /**
     * Sets up and shows the spinner dialog, then starts a background thread that polls every 200
     * ms and ends once the dialog is no longer showing.
     */
    void showProgressBar(){
        progressDialog.setTitle("Hi there!");
        progressDialog.setMessage("please wait. We are fetching your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The loop waits until the dialog is dismissed or progress exceeds the
                    // maximum. Nothing shown here advances the progress, so the dismiss ends it.
                    while(progressDialog.isShowing() && progressDialog.getProgress()<=progressDialog.getMax()){
                        Thread.sleep(200);
                    }
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        new Handler(){
            public void HandleMessage(Message msg){
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);
            }
        };
    }

    /**
     * Called from each result callback; dismiss on a dialog that is not showing has no visible
     * effect.
     */
    void hideProgressBar() {
        progressDialog.dismiss();
    }

    @Override
    public void displayVoiceDetailstoCard(DLRVoiceModel[] dlrVoiceModel) {
        if(dlrVoiceModel==null){
            hideProgressBar();
            Toast.makeText(view.getContext(),"No data found", Toast.LENGTH_LONG).show();
        }else {
            hideProgressBar();
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            voiceAdapter = new voiceListAdapter(dlrVoiceModel);
            recyclerView.setAdapter(voiceAdapter);
        }
    }

    @Override
    public void apiFailure() {
        // The shared builder is reconfigured on each use, so title, icon and message are set again
        // here rather than relied on from an earlier dialog.
        hideProgressBar();
        builder.setTitle("Error").setMessage(R.string.ApiFailedError).setIcon(R.drawable.error)
                .setPositiveButton("OK",null).create().show();
    }

    /**
     * Binds a DLRModel array to cardview_dlr cards, showing message text, sent time, track id,
     * sender id and a route icon and label.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private DLRModel[] dataList;
        public ListAdapter(DLRModel[] dataList)
        {
            this.dataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.cardview_dlr, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            sentdatestamp = dataList[position].getTimestamp();
            // getTimestamp is in seconds; multiplying by the long 1000L gives milliseconds for
            // Date. For example 1,000 seconds becomes 1,000,000 ms. The result is formatted in the
            // device's default time zone.
            sentDate = new Date(sentdatestamp*1000L);
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            holder.txtMsg.setText(dataList[position].getMsg());
            holder.dateofSentMsg.setText(format.format(sentDate));
            holder.trackId.setText(dataList[position].getTrackid());
            holder.senderId.setText(dataList[position].getSenderId());

            // Route names are compared ignoring case, so "promo" and "PROMO" both match; any route
            // not listed shows the OTP icon and label.
            if(dataList[position].getRoute().compareToIgnoreCase("OTP")==0){
                holder.routeIcon.setBackgroundResource(R.drawable.icon_otp);
                holder.routeTxt.setText("OTP");
            }else if(dataList[position].getRoute().compareToIgnoreCase("Promo")==0){
                holder.routeIcon.setBackgroundResource(R.drawable.icon_promotions);
                holder.routeTxt.setText("PROMO");
            }else if(dataList[position].getRoute().compareToIgnoreCase("Scrub")==0){
                holder.routeIcon.setBackgroundResource(R.drawable.icon_scrub);
                holder.routeTxt.setText("SCRUB");
            }else if(dataList[position].getRoute().compareToIgnoreCase("Enterprise")==0){
                holder.routeIcon.setBackgroundResource(R.drawable.icon_enterprise);
                holder.routeTxt.setText("ENTERPRISE");
            }else if(dataList[position].getRoute().compareToIgnoreCase("Intl")==0){
                holder.routeIcon.setBackgroundResource(R.drawable.icon_international);
                holder.routeTxt.setText("INTL");
            }else {
                holder.routeIcon.setBackgroundResource(R.drawable.icon_otp);
                holder.routeTxt.setText("OTP");
            }

            // The listener is set again on every bind and captures this position, so a recycled
            // card opens the item it currently shows.
            holder.itemView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackId = dataList[position].getTrackid();
                    Intent intent = new Intent(getActivity(), DLRMsgDetails.class);
                    // The "route" extra tells DLRMsgDetails which model extra to read: "text" with
                    // "DLRModel" here, "Voice" with "DLRVoiceModel" in the voice adapter.
                    intent.putExtra("route","text");
                    intent.putExtra("DLRModel", dataList[position]);
                    intent.putExtra("TrackId",trackId);
                    // With SINGLE_TOP, if DLRMsgDetails is already on top of the task it is reused
                    // and gets the intent through onNewIntent instead of a new instance starting.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtMsg,dateofSentMsg,routeTxt,trackId,senderId;
            ImageView routeIcon;
            public ViewHolder(View view) {
                super(view);
                txtMsg = view.findViewById(R.id.messagePrviewTxt);
                dateofSentMsg = view.findViewById(R.id.dateSent);
                routeIcon = view.findViewById(R.id.routeIcon);
                routeTxt = view.findViewById(R.id.routeTxt);
                senderId = view.findViewById(R.id.senderIdDLR);
                trackId = view.findViewById(R.id.trackId);
            }
        }
    }

    /**
     * Same binding and click flow as ListAdapter, for DLRVoiceModel items on cardview_voicedlr;
     * every card gets the fixed voice icon and the label "Voice".
     */
    public class voiceListAdapter extends RecyclerView.Adapter<voiceListAdapter.ViewHolder>{
        private DLRVoiceModel[] datavoiceList;
        public voiceListAdapter(DLRVoiceModel[] dataVoiceList){
            this.datavoiceList = dataVoiceList;
        }

        @Override
        public voiceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_voicedlr,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(voiceListAdapter.ViewHolder holder, final int position) {
            // getSentTime is treated as seconds and converted to milliseconds as in ListAdapter.
            sentdatestamp = datavoiceList[position].getSentTime();
            sentDate = new Date(sentdatestamp*1000L);
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            holder.voicefilename.setText(datavoiceList[position].getFilename());
            holder.dateofSentMsg.setText(format.format(sentDate));
            holder.trackId.setText(datavoiceList[position].getTrackId());

            holder.routeIcon.setBackgroundResource(R.drawable.icon_voice);
            holder.routeTxt.setText("Voice");

            holder.itemView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackId = datavoiceList[position].getTrackId();
                    Intent intent = new Intent(getActivity(), DLRMsgDetails.class);
                    intent.putExtra("route","Voice");
                    intent.putExtra("DLRVoiceModel", datavoiceList[position]);
                    intent.putExtra("TrackId",trackId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return datavoiceList.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView voicefilename,dateofSentMsg,routeTxt,trackId;
            ImageView routeIcon;
            public ViewHolder(View view) {
                super(view);
                voicefilename = view.findViewById(R.id.voiceFilename);
                dateofSentMsg = view.findViewById(R.id.dateSent);
                routeIcon = view.findViewById(R.id.routeIcon);
                routeTxt = view.findViewById(R.id.routeTxt);
                trackId = view.findViewById(R.id.trackId);
            }
        }
    }

    /**
     * Joins each date field and time field with a space, parses both with one format, checks the
     * order, then sends the request that matches the checked radio button.
     */
    class fabGoClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            instructionsTxt.setVisibility(View.GONE);
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            final String fromdate = fromDateEditText.getText().toString();
            final String fromtime = fromTimeEditText.getText().toString();
            final String datetimeStampFromVal = fromdate.concat(" ").concat(fromtime);

            try {
                date = format.parse(datetimeStampFromVal);
                // Parsing uses the device's default time zone. With the default 00:00 and 23:59 on
                // the same day, the two stamps differ by 86340.
                fromdatestamp = date.getTime()/1000;
                System.out.println(" value in fromdate"+fromdatestamp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            //to timestamp in seconds
            final String todate = toDateEditText.getText().toString();
            final String totime = toTimeEditText.getText().toString();
            final String datetimeStampToVal = todate.concat(" ").concat(totime);

            try {
                date = format.parse(datetimeStampToVal);
                todatestamp = date.getTime()/1000;
                System.out.println(" the to timestamp :"+todatestamp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Equal stamps pass this check and are sent as a zero-width range.
            if(fromdatestamp>todatestamp){
                hideProgressBar();
                Toast.makeText(DLRFragment.this.view.getContext(),"From date is ahead than to date", Toast.LENGTH_LONG).show();
                fromDateEditText.requestFocus();
            }else {
                // The text option is checked first. The dialog is shown before the presenter call
                // so the callback that follows can dismiss it.
                if (textDLR.isChecked()) {
                    showProgressBar();
                    dlrPresenter.fetchTrackId(username, api_password, fromdatestamp, todatestamp);
                } else if (voiceDLR.isChecked()) {
                    showProgressBar();
                    dlrPresenter.fetchVoiceTrackId(username, api_password, fromdatestamp, todatestamp);
                } else if (!textDLR.isChecked() && !voiceDLR.isChecked()) {
                    builder.setTitle("Warning").setIcon(R.drawable.warning)
                            .setMessage("Kindly check Text or Voice").setPositiveButton("OK", null).create().show();
                }
            }
        }
    }

    class fromDateEditTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The picker opens on today's date in the Asia/Calcutta zone; the date-set callback
            // closes over this same calendar object.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext()
                    , new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Day and month are written without zero padding, for example day 5 and month
                    // index 2 give "5-3-" followed by the year; SimpleDateFormat still parses
                    // one-digit fields against dd and MM.
                    fromDateEditText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    if((calendar.get(Calendar.DAY_OF_MONTH)==dayOfMonth)&&(calendar.get(Calendar.YEAR)==year)&&(calendar.get(Calendar.MONTH)==monthOfYear)){
                        isDateCurrentDay=true;
                    }else {
                        isDateCurrentDay=false;
                    }
                }
            }, mYear, mMonth, mDay);
            //to disable future date
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
            // Moving the calendar back happens after the dialog is built, so the starting date
            // stays today while the earliest selectable date becomes 60 days back.
            calendar.add(Calendar.DATE,-60);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    class fromTimeEditTextClickListener implements View.OnClickListener {
        /**
         * The calendar fields are captured once, when the listener object is built in
         * onCreateView, not on each click. So "now" for the picker's initial time is the moment
         * the view was created; the future check reads the clock when a time is set.
         */
        final Calendar calendar = Calendar.getInstance();
        Calendar datetime = Calendar.getInstance();
        @Override
        public void onClick(View view) {
            // The last argument false asks for a 12-hour picker; the starting hour and minute come
            // from the calendar captured when the listener was built.
            TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // Only the hour and minute are overwritten. The date part stays at the day the
                    // listener was created.
                    datetime.set(Calendar.HOUR_OF_DAY, hour);
                    datetime.set(Calendar.MINUTE,minute);
                    // On the current day, a time later than the moment it is set is rejected and
                    // the field keeps its old value. On any other day the text is always updated,
                    // and isTimeFuture only records the comparison.
                    if(isDateCurrentDay==true){
                        if (datetime.getTimeInMillis()>System.currentTimeMillis()){
                            isTimeFuture=true;
                            Toast.makeText(timePicker.getContext(),"Cannot select a time in future",Toast.LENGTH_LONG).show();
                        }else {
                            isTimeFuture=false;
                            // Hour and minute are written unpadded, for example hour 9 and minute
                            // 5 give "9:5", which HH:mm still parses.
                            fromTimeEditText.setText(hour + ":" + minute);
                        }
                    }else{
                        if (datetime.getTimeInMillis()>calendar.getTimeInMillis()){
                            isTimeFuture=true;
                        }else{
                            isTimeFuture=false;
                        }
                        fromTimeEditText.setText(hour + ":" + minute);
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        }
    }

    /**
     * Unlike the from picker, no maximum date is set, so future dates can be chosen; the minimum
     * is again 60 days before today.
     */
    class toDateEditTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

            DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext()
                    , new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Same unpadded "d-M-yyyy" text as the from-date field; fabGoClickListener
                    // only reads this text, not the picker.
                    toDateEditText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DATE,-60);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    /**
     * Sets the to time with no future or current-day check; any hour and minute is written to the
     * field.
     */
    class toTimeEditTextClickListener implements View.OnClickListener {
        final Calendar calendar = Calendar.getInstance();
        Calendar datetime = Calendar.getInstance();
        @Override
        public void onClick(View view) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // datetime is updated, but only the field text set next is read when the
                    // report is requested.
                    datetime.set(Calendar.HOUR_OF_DAY, hour);
                    datetime.set(Calendar.MINUTE,minute);
                    toTimeEditText.setText(hour+":"+minute);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        }
    }
}
