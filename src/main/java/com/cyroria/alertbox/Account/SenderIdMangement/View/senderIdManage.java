/*
 * Lets the user add a sender ID and list existing sender IDs with their approval state, through
 * senderIdManagePresenter. onCreate reads the stored username and API password, creates the
 * presenter and asks it for the public IP address. A click on the add button checks the field and
 * sends a create request. A click on the status text sends a list request. The presenter answers
 * through fetchIpAddress, responsetoaddSenderId, displaysenderId or apiFailure. One alert builder
 * and one progress dialog are shared by every request and reply.
 */
package com.cyroria.alertbox.Account.SenderIdMangement.View;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.Account.SenderIdMangement.Model.senderIdManageModel;
import com.cyroria.alertbox.Account.SenderIdMangement.Presenter.senderIdManagePresenter;
import com.cyroria.alertbox.R;

/**
 * The activity passes itself to the presenter as its view, and the presenter reports each result
 * back through the callbacks this class implements.
 */
public class senderIdManage extends AppCompatActivity implements senderIdManagePresenter.SenderIdManageView {
    private Button addSenderIdBtn;
    private TextInputEditText addSenderIdEditText;
    private TextView checkStatusSenderIDView;
    private TextView senderIDName,statusSenderId;
    private String senderID;
    /**
     * username and api_password are read once in onCreate and sent with every request. ipAddr
     * holds whatever fetchIpAddress last delivered and is null until then.
     */
    private String username,api_password, ipAddr;
    public AlertDialog.Builder builder;
    /**
     * One dialog serves both the add and the status requests, so each show method sets its own
     * texts again, and any hide dismisses whichever is up.
     */
    private ProgressDialog progressDialog;
    private senderIdManagePresenter senderIdMangePresenter;
    private RecyclerView recyclerView;
    @Override
    public void fetchIpAddress(String publicIpAddress) {
        ipAddr = publicIpAddress;
        System.out.println(" THE PUBLIC IP ADDRESS"+ipAddr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_id_manage);
        setTitle(getString(R.string.ManageSenderIdTitle));
        // A missing key yields the text "null", which is then sent as is with each request.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Info",MODE_PRIVATE);
        username = sharedPreferences.getString("username","null");
        api_password = sharedPreferences.getString("apiPassword","null");
        senderIdMangePresenter = new senderIdManagePresenter(this);
        builder=new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        addSenderIdEditText = findViewById(R.id.senderIdtxt);
        recyclerView = findViewById(R.id.recycler_viewSenderid);
        // Until the presenter calls fetchIpAddress, ipAddr stays null, and any request made before
        // that carries a null address.
        senderIdMangePresenter.getPublicIpAddress();
        addSenderIdBtn = findViewById(R.id.createSenderIdBtn);
        addSenderIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 senderID= addSenderIdEditText.getText().toString();
                 // Only an empty field is refused. A field holding just spaces has length above
                 // zero and is sent.
                 if(senderID.length() == 0) {
                     addSenderIdEditText.requestFocus();
                     builder.setTitle("Alert");
                     builder.setIcon(R.drawable.error);
                     builder.setMessage("SenderID field cannot be empty");
                     builder.setPositiveButton("OK", null);
                     builder.setCancelable(true);
                     builder.create().show();
                 }
                 else{
                     // The dialog stays up until the presenter answers through
                     // responsetoaddSenderId or apiFailure, both of which hide it first.
                     showProgressBar();
                     senderIdMangePresenter.createSenderId(username,
                             api_password,senderID,ipAddr);
                 }
            }
        });
        senderIDName = findViewById(R.id.senderIdNameText);
        statusSenderId = findViewById(R.id.statusSenderID);
        checkStatusSenderIDView = findViewById(R.id.manageSenderIdTextView);
        checkStatusSenderIDView.setOnClickListener(new checkStatusSenderID());
    }

    @Override
    public void responsetoaddSenderId(String message) {
        hideProgressBar();
        // The check is a case-insensitive substring match. A reply such as "Sender ID created"
        // shows Success, while any reply without "sender" in it shows Error with the same text.
        if (message.toLowerCase().contains("sender")){
       builder.setTitle("Success");
       builder.setIcon(R.drawable.check);
       builder.setMessage(message);
       builder.setPositiveButton("OK", null);
       builder.setCancelable(true);
       builder.create().show();
        }
        else{
            builder.setTitle("Error");
            builder.setIcon(R.drawable.error);
            builder.setMessage(message);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void displaysenderId(senderIdManageModel[] senderIdManageModels) {
        hideProgressBar();
        // Only null counts as no data. An empty array goes to the adapter and shows an empty list
        // with no alert.
        if (senderIdManageModels == null) {
            builder.setTitle("Alert");
            builder.setIcon(R.drawable.check);
            builder.setMessage("No data found");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
        else{

            // Each result builds a new layout manager and adapter, which replace the list shown
            // before.
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            CustomAdapter customAdapter = new CustomAdapter(senderIdManageModels);
            recyclerView.setAdapter(customAdapter);
        }
    }
    /**
     * Used for the add request. The texts are set on every call because showProgressBarcheckStatus
     * restyles the same dialog.
     */
    public void showProgressBar() {
        progressDialog.setTitle("SenderId");
        progressDialog.setMessage("Adding sender Id");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Each call starts another such thread, which ends once the dialog is hidden.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The spinner style never advances the progress, so only hiding the dialog ends
                    // this loop.
                    while (progressDialog.isShowing() && progressDialog.getProgress() <= progressDialog.getMax()) {
                        Thread.sleep(200L);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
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
     * Used for the status request. It starts the same kind of polling thread as showProgressBar.
     */
    public void showProgressBarcheckStatus() {
        progressDialog.setTitle("Tracking SenderId");
        progressDialog.setMessage("Procuring senderId info");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (progressDialog.isShowing() && progressDialog.getProgress() <= progressDialog.getMax()) {
                        Thread.sleep(200L);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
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
     * Dismissing makes isShowing false, which ends the polling loop of any thread started by
     * either show method.
     */
    public void hideProgressBar(){
        progressDialog.dismiss();
    }

    @Override
    public void apiFailure(){
        hideProgressBar();
        builder.setTitle("Error");
        builder.setIcon(R.drawable.error);
        builder.setMessage(R.string.ApiFailedError);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }


    /**
     * Shows one row per array element, with the sender ID name and its status text. It is built
     * only from the non-null arrays that displaysenderId receives.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        private senderIdManageModel[] senderIdManageModelList;

        public CustomAdapter(senderIdManageModel[] senderIdManageModelList) {
            this.senderIdManageModelList = senderIdManageModelList;
        }

        @Override
        public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showsenderidstatus, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomAdapter.ViewHolder holder, int position) {
            holder.senderIdTxtView.setText(senderIdManageModelList[position].getSenderIdname());
            // The status is matched ignoring case, so "NO" shows Pending and "yes" shows Approved.
            // Any other value leaves the row's status text unchanged.
            if (senderIdManageModelList[position].getStatus().compareToIgnoreCase("No") == 0)
                holder.statusView.setText("Pending");
            else if(senderIdManageModelList[position].getStatus().compareToIgnoreCase("Yes") == 0)
                holder.statusView.setText("Approved");
        }

        @Override
        public int getItemCount() {
            return senderIdManageModelList.length;
        }

        /**
         * Caches both row text views once, so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView senderIdTxtView, statusView;

            public ViewHolder(View itemView) {
                super(itemView);
                senderIdTxtView = itemView.findViewById(R.id.senderIdname);
                statusView = itemView.findViewById(R.id.statusSenderId);
            }
        }
    }
    class checkStatusSenderID implements View.OnClickListener{
        public void onClick(View view)
        {
            // The header labels and the list become visible before the request, so results appear
            // under them once displaysenderId sets the adapter.
            senderIDName.setVisibility(View.VISIBLE);
            statusSenderId.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            showProgressBarcheckStatus();
            // The reply comes back through displaysenderId or apiFailure, each of which hides the
            // dialog shown above.
            senderIdMangePresenter.showSenderId(username,api_password,ipAddr);
        }
}}
