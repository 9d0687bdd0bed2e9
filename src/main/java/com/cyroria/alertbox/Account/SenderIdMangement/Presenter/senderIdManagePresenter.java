/*
 * Talks to the sender ID endpoints for a view: it creates a sender ID, lists the existing ones,
 * and looks up the device's public IP address from a separate JSON service. Each call is
 * asynchronous and reports back only through the SenderIdManageView callbacks. The listing reply
 * is plain text that is split into an array of models, with null standing for an empty list. The
 * IP lookup is independent: the other two calls take an address as a parameter rather than reading
 * the stored one.
 */
package com.cyroria.alertbox.Account.SenderIdMangement.Presenter;

import com.cyroria.alertbox.Account.SenderIdMangement.Model.senderIdManageModel;
import com.cyroria.alertbox.Login.LoginModel.JSONIPModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class senderIdManagePresenter {

    private SenderIdManageView senderIdManageView;

    /**
     * Each of these fields holds the result of the latest response and is overwritten by the next
     * one; none is read outside the callback that sets it.
     */
    private senderIdManageModel[] senderIdManageModels;
    private String responseAddSenderID;
    private String[] senderIDarray,getSenderIDarray;

    private String ipAddress;

    public senderIdManagePresenter(SenderIdManageView senderIdManageView) {

        this.senderIdManageView=senderIdManageView;
    }

    public interface SenderIdManageView{

        void responsetoaddSenderId(String response);
        void displaysenderId(senderIdManageModel[] result);
        void fetchIpAddress(String ipAddress);
        void apiFailure();
    }

    public void createSenderId(String username,String apipassword,String newSenderId,String ipAddress){

        ApiInterface apiInterface= APIClient.getClient().create(ApiInterface.class);

        Call<String> call=apiInterface.createSenderId(username,apipassword,newSenderId,ipAddress);

        call.enqueue(new Callback<String>() {
            @Override
           public void onResponse(Call<String> call, Response<String> response) {

                // An error status has no body and is reported as a failure. Otherwise the raw reply
                // goes to the view, which decides what it means.
                if (response.body() == null) { senderIdManageView.apiFailure(); return; }
                responseAddSenderID=response.body().toString();
                System.out.println("THE response to add new senderID"+responseAddSenderID);
                senderIdManageView.responsetoaddSenderId(responseAddSenderID);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                senderIdManageView.apiFailure();
            }
        });
    }

    public void showSenderId(String username,String apikey,String ipAddress){
        ApiInterface apiInterface=APIClient.getClient().create(ApiInterface.class);
        Call<String> call=apiInterface.showSenderID(username,apikey,ipAddress);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx status goes to apiFailure, the same as a transport error.
                if (response.isSuccessful()){
                    // A reply containing "no data found", in any case, is passed on as a null
                    // array rather than an empty one, so null is what the view receives when there
                    // are no sender IDs.
                    if (response.body().toString().toLowerCase().contains("no data found")){

                        senderIdManageModels=null;

                        senderIdManageView.displaysenderId(senderIdManageModels);
                    }

                    else {

                        // Entries are separated by "|", each entry is "name-status"
                        senderIDarray = response.body().toString().split("\\|");

                        // One model slot per pipe-separated entry; for example,
                        // "ABC-Approved|XYZ-Pending" gives two models, ABC with status Approved
                        // and XYZ with status Pending.
                        senderIdManageModels = new senderIdManageModel[senderIDarray.length];

                        for (int i = 0; i < senderIDarray.length; i++) {

                            // split takes a regular expression; a plain dash needs no escape,
                            // unlike the pipe above, which unescaped would mean alternation.
                            getSenderIDarray = senderIDarray[i].split("-");

                            senderIdManageModel model = new senderIdManageModel();

                            for (int j = 0; j < getSenderIDarray.length; j++) {
                                // Part 0 is the name and part 1 the status. An entry with no dash
                                // leaves the status null. An entry with three or more parts, such
                                // as "A-B-C", reaches the default case and is stored as null.
                                switch (j) {
                                    case 0:
                                        model.setSenderIdname(getSenderIDarray[j]);
                                        break;


                                    case 1:
                                        model.setStatus(getSenderIDarray[j]);
                                        break;

                                    default:
                                        model = null;
                                }
                                System.out.println("getSenderIDArray contents" + getSenderIDarray[j]);
                            }

                            senderIdManageModels[i] = model;

                        }

                        senderIdManageView.displaysenderId(senderIdManageModels);

                    }
                        }
                else senderIdManageView.apiFailure(); }
                @Override
                public void onFailure (Call<String> call, Throwable t){

                    senderIdManageView.apiFailure();
                }
        });
    }

    /**
     * Uses the getClientJSONIP client, so the request goes to the JSON IP service rather than the
     * sender ID API; a non-2xx reply triggers neither callback.
     */
    public  void getPublicIpAddress(){

        ApiInterface apiInterface=APIClient.getClientJSONIP().create(ApiInterface.class);

        Call<JSONIPModel> call=apiInterface.getAPIIpAddress();

        call.enqueue(new Callback<JSONIPModel>() {
            @Override
            public void onResponse(Call<JSONIPModel> call, Response<JSONIPModel> response) {
                if (response.isSuccessful()){

                    // The address is kept in the field and also handed to the view.
                    ipAddress=response.body().getIpAddress();
                    senderIdManageView.fetchIpAddress(ipAddress);
                }
            }

            @Override
            public void onFailure(Call<JSONIPModel> call, Throwable t) {

                senderIdManageView.apiFailure();
            }
        });
    }

}
