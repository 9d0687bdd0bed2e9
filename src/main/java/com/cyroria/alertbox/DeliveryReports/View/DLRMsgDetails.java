/*
 * An activity that shows the per-recipient delivery report for one sent text or voice message.
 * onCreate reads the stored username and API password and the intent's route and TrackId. It fills
 * in the header with the route icon, the message text or voice file, and the credits used. It then
 * shows a spinner and asks DLRMsgDetailsPresenter to fetch the recipient list. The presenter
 * answers through displayMsgDetailstoCard or apiFailure, and both dismiss the spinner. The two
 * nested adapters build one card per recipient and read the header model that onCreate stored, so
 * onCreate must set that model before the presenter answers.
 */
package com.cyroria.alertbox.DeliveryReports.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.alertbox.DeliveryReports.Model.DLRModel;
import com.cyroria.alertbox.DeliveryReports.Model.DLRMsgDetailsModel;
import com.cyroria.alertbox.DeliveryReports.Model.DLRVoiceModel;
import com.cyroria.alertbox.DeliveryReports.Presenter.DLRMsgDetailsPresenter;
import com.cyroria.alertbox.R;

/**
 * Passes itself to the presenter as its view, so results and failures come back through the two
 * overridden callbacks below.
 */
public class DLRMsgDetails extends AppCompatActivity implements DLRMsgDetailsPresenter.DLRMsgDetailsView {

    private ImageView routeIcon;
    private TextView msgTxtview;
    private TextView creditsDeducted;
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private VoiceListAdapter voiceListAdapter;
    /**
     * Name of the shared preferences file from which onCreate reads the "username" and
     * "apiPassword" keys.
     */
    private String SHARED_PREF_NAME="Info";
    private String username;
    /**
     * If a key is absent, the field holds the four-letter string "null", and that string is passed
     * to the presenter as is.
     */
    private String api_password;
    private ProgressDialog progressDialog;
    /**
     * Set only on the text route; ListAdapter reads its schedule flag for every row.
     */
    private DLRModel dlrModel;
    /**
     * Set only on the voice route; VoiceListAdapter reads its scheduled flag for every row.
     */
    private DLRVoiceModel dlrVoiceModel;
    /**
     * Product of message count and sent count, worked out in onCreate and shown in the creditsUsed
     * view.
     */
    int creditUsed=0;
    int msgcount=0;
    int sentCount=0;
    /**
     * Created in onCreate and reused by apiFailure, so apiFailure depends on onCreate having run
     * first.
     */
    private AlertDialog.Builder builder;
    @Override
    public void apiFailure() {
        hideProgressBar();
        builder.setTitle("Error").setMessage(R.string.ApiFailedError).setIcon(R.drawable.error).setPositiveButton(
                "OK",null).create().show();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlrmsg_details);
        builder=new AlertDialog.Builder(this);
        // Slide animation for entering; leaving uses a different pair set in onLeaveThisActivity.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        /**************Initializing the toolbar*****************/
        Toolbar toolbar = findViewById(R.id.dlr_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
        this.setTitle(getString(R.string.deliveryReport));
        ImageView imageView=findViewById(R.id.dlr_background);
        imageView.setImageResource(R.drawable.doodle_alertbox);
        msgTxtview=findViewById(R.id.msgTxt);
        routeIcon=findViewById(R.id.routeIcon);
        creditsDeducted=findViewById(R.id.creditsUsed);
        progressDialog=new ProgressDialog(this);
        // Built with this activity as its view, before either fetch call that relies on it.
        final DLRMsgDetailsPresenter presenter=new DLRMsgDetailsPresenter(this);
        SharedPreferences sharedPreferences=null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            sharedPreferences=DLRMsgDetails.this.getSharedPreferences(SHARED_PREF_NAME,MODE_PRIVATE);
        username=sharedPreferences.getString("username","null");
        api_password=sharedPreferences.getString("apiPassword","null");
        Intent intent=getIntent();
        String route=intent.getStringExtra("route");
        String trackId=intent.getStringExtra("TrackId");
        // The route extra is matched ignoring case. A route that is neither "text" nor "voice"
        // leaves the header empty and starts no fetch.
        if(route.compareToIgnoreCase("text")==0) {
            dlrModel = (DLRModel) intent.getSerializableExtra("DLRModel");
            // The route stored inside the model, not the intent extra, picks the icon; a route
            // outside these five leaves the icon unset.
            if(dlrModel.getRoute().compareToIgnoreCase("OTP")==0)
                routeIcon.setImageResource(R.drawable.icon_otp);
            else if(dlrModel.getRoute().compareToIgnoreCase("Promo")==0)
                routeIcon.setImageResource(R.drawable.icon_promotions);
            else if(dlrModel.getRoute().compareToIgnoreCase("Scrub")==0)
                routeIcon.setImageResource(R.drawable.icon_scrub);
            else if(dlrModel.getRoute().compareToIgnoreCase("Enterprise")==0)
                routeIcon.setImageResource(R.drawable.icon_enterprise);
            else if(dlrModel.getRoute().compareToIgnoreCase("Intl")==0)
                routeIcon.setImageResource(R.drawable.icon_international);
            msgTxtview.setText(dlrModel.getMsg());
            msgcount = dlrModel.getMsgcount();
            sentCount = dlrModel.getSentCount();
            // For example, a message of 3 parts sent to 50 numbers gives 3 * 50 = 150 credits.
            creditUsed = msgcount * sentCount;
            creditsDeducted.setText(String.valueOf(creditUsed));
            // The spinner is shown before the fetch starts and stays up until the presenter calls
            // back.
            showProgressBar();
            presenter.fetchMsgId(username, api_password, trackId);
        }
        else if(route.compareToIgnoreCase("voice")==0)
        {
            dlrVoiceModel=(DLRVoiceModel) intent.getSerializableExtra("DLRVoiceModel");
            // The voice icon is set as the view's background, while the text routes set the image
            // resource.
            routeIcon.setBackgroundResource(R.drawable.icon_voice);
            // The voice file value takes the place of the message text in the same view.
            msgTxtview.setText(dlrVoiceModel.getVoicefile());
            // Voice count times total sent count gives the credits, in the same way as the text
            // branch.
            msgcount=dlrVoiceModel.getVoicecount();
            sentCount=dlrVoiceModel.getTotalsentcount();
            creditUsed=msgcount*sentCount;
            creditsDeducted.setText(String.valueOf(creditUsed));
            showProgressBar();
            presenter.fetchVoiceMsgId(username,api_password,trackId);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that closing plays the slide-down pair in place of the
        // opening animation.
        onLeaveThisActivity();
    }
    protected void onLeaveThisActivity(){

        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
    }

    @Override
    public void displayMsgDetailstoCard(DLRMsgDetailsModel[] msgDetailsModels,boolean isVoiceFlag) {
        // A null array means nothing came back: only a toast is shown and the list is never set
        // up. An empty array goes to the else branch and shows an empty list.
        if(msgDetailsModels==null)
        {
            hideProgressBar();
            Toast.makeText(getApplicationContext(),"No data found",Toast.LENGTH_LONG).show();
        }
        else {
            hideProgressBar();
            // The list is looked up and given a fresh vertical layout manager on every call, not
            // in onCreate.
            recyclerView=findViewById(R.id.recycler_viewDlr);
            LinearLayoutManager layoutManager=new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // isVoiceFlag picks the adapter: true for voice reports, false for text reports. It
            // has to match the route handled in onCreate, because each adapter reads the model
            // stored for its own route.
            if(isVoiceFlag)
            {
                voiceListAdapter=new VoiceListAdapter(msgDetailsModels);
                recyclerView.setAdapter(voiceListAdapter);
            }
            else {
                listAdapter = new ListAdapter(msgDetailsModels);
                recyclerView.setAdapter(listAdapter);
            }
        }

    }
    void showProgressBar()
    {
        // The dialog uses the spinner style, so no progress value is drawn, and a touch outside it
        // does not close it.
        progressDialog.setTitle("Hi there!");
        progressDialog.setMessage("Please wait. We are fetching your data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing in this class raises the progress or the max, so this loop polls
                    // every 200 ms on its own thread until the dialog is dismissed.
                    while(progressDialog.isShowing() && progressDialog.getProgress()<=progressDialog.getMax()) {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        new Handler()
        {
            public void HandleMessage(Message msg)
            {
                super.handleMessage(msg);
                progressDialog.incrementProgressBy(1);
            }
        };
    }
    void hideProgressBar()
    {
        // Called from both presenter callbacks, so the spinner closes on success, on no data, and
        // on failure.
        progressDialog.dismiss();
    }

    /**
     * Builds one card per recipient of a text message from the array the presenter returned.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private  DLRMsgDetailsModel[] msgDetailsModels;

        public ListAdapter(DLRMsgDetailsModel[] msgDetailsModels) {
            this.msgDetailsModels = msgDetailsModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_dlr_msgdetails, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.phNumber.setText(msgDetailsModels[position].getPhnumber());
            // Only the status "Delivered", in any case, gets the delivered icon and fixed label;
            // any other status gets the not-delivered icon and shows its raw text.
            if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Delivered")==0) {
                holder.statusImage.setBackgroundResource(R.drawable.icon_delivered);
                holder.status.setText(" Delivered ");
            }
            else
            {
                holder.statusImage.setBackgroundResource(R.drawable.icon_notdelivered);
                holder.status.setText(msgDetailsModels[position].getDeliveredStatus());
            }
            // The flag comes from the activity's text model, not from the row, so every card shows
            // the same schedule mark; a value other than 1 leaves the views as the layout inflated
            // them.
            if(dlrModel.getSchedule()==1)
            {
                holder.isScheduledText.setVisibility(View.VISIBLE);
                holder.isScheduledImage.setVisibility(View.VISIBLE);
                holder.isScheduledImage.setBackgroundResource(R.drawable.icon_isscheduled);
            }
        }

        @Override
        public int getItemCount() {

            // One card per array entry.
            return  msgDetailsModels.length;
        }

        /**
         * Holds the card's views, looked up once per inflated card and reused on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView phNumber;
            TextView isScheduledText;
            ImageView statusImage;
            ImageView isScheduledImage;
            TextView status;
            public ViewHolder (View view)
            {
                super(view);
                phNumber=view.findViewById(R.id.phonenumber);
                statusImage=view.findViewById(R.id.imageDlr);
                isScheduledText=view.findViewById(R.id.isScheduledSmsTxt);
                isScheduledImage=view.findViewById(R.id.imageScheduled);
                status=view.findViewById(R.id.statusDlr);

            }
        }
    }

    /**
     * Builds one card per recipient of a voice message, using the same card layout as ListAdapter
     * but without the status icon.
     */
    public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.ViewHolder> {
        private  DLRMsgDetailsModel[] msgDetailsModels;

        public VoiceListAdapter(DLRMsgDetailsModel[] msgDetailsModels) {
            this.msgDetailsModels = msgDetailsModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_dlr_msgdetails, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.phNumber.setText(msgDetailsModels[position].getPhnumber());
            // Statuses are matched without regard to case. A status outside this list is shown
            // as its raw text.
            if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Sent")==0)
            {
                holder.status.setText(" Sent ");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Answered")==0)
            {
                holder.status.setText(" Answered ");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("No Answer")==0)
            {
                holder.status.setText("No answer");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Failed")==0)
            {
                holder.status.setText("Failed");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Congestion")==0)
            {
                holder.status.setText("Congestion");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Busy")==0)
            {
                holder.status.setText("Busy");
            }
            else if(msgDetailsModels[position].getDeliveredStatus().compareToIgnoreCase("Dialed")==0)
            {
                holder.status.setText("Dialed");
            }
            else
            {
                holder.status.setText(msgDetailsModels[position].getDeliveredStatus());
            }
            // Reads the voice model stored by onCreate; a value of 1 shows the scheduled text and
            // icon on every card.
            if(dlrVoiceModel.getIsScheduled()==1)
            {
                holder.isScheduledText.setVisibility(View.VISIBLE);
                holder.isScheduledImage.setVisibility(View.VISIBLE);
                holder.isScheduledImage.setBackgroundResource(R.drawable.icon_isscheduled);
            }
        }

        @Override
        public int getItemCount() {

            return  msgDetailsModels.length;
        }

        /**
         * Has no status image field, so the layout's imageDlr view keeps what the layout gives it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView phNumber;
            TextView isScheduledText;
            ImageView isScheduledImage;
            TextView status;

            public ViewHolder (View view)
            {
                super(view);
                phNumber=view.findViewById(R.id.phonenumber);
                isScheduledText=view.findViewById(R.id.isScheduledSmsTxt);
                isScheduledImage=view.findViewById(R.id.imageScheduled);
                status=view.findViewById(R.id.statusDlr);

            }
        }
    }
}
