/*
 * Fetches the per-message delivery list for one track id, for text or voice sends, and turns the
 * plain-text server body into DLRMsgDetailsModel rows for the view. Each method queues a Retrofit
 * call. Its callback splits the body into records, then each record into message id, phone number
 * and status, and passes the array to displayMsgDetailstoCard with a flag for the kind. The parse
 * buffers and the flag are fields that both methods share and overwrite on every response.
 */
package com.cyroria.alertbox.DeliveryReports.Presenter;

import com.cyroria.alertbox.DeliveryReports.Model.DLRMsgDetailsModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DLRMsgDetailsPresenter {

    private DLRMsgDetailsView dlrMsgDetailsView;
    private String[] msgIdApiresponse;
    private String[] msgIdresponse;

    DLRMsgDetailsModel[] dlrMsgDetailsModel;
    /**
     * Passed to the view with every result: false after a text fetch and true after a voice fetch,
     * set just before the body is checked.
     */
    private boolean isVoiceFlag=false;


    public DLRMsgDetailsPresenter(DLRMsgDetailsView dlrMsgDetailsView){
        this.dlrMsgDetailsView = dlrMsgDetailsView;
    }


    public interface DLRMsgDetailsView{
        public void displayMsgDetailstoCard(DLRMsgDetailsModel[] dlrModel,boolean isVoiceFlag);
        public void apiFailure();
    }


    //fetching Messages list from the Trackid selected
   public void fetchMsgId(String username, String password, String trackid){

        // Runs asynchronously. A non-successful HTTP response is reported through apiFailure.
        APIClient.getClient().create(ApiInterface.class).fetchMsgId(username,password,trackid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){

                    isVoiceFlag=false;
                    // The comparison ignores case, so "no data found" also matches; the view then
                    // gets null rather than an empty array and must handle that.
                    if(response.body().toString().compareToIgnoreCase("No data found")==0){

                        dlrMsgDetailsView.displayMsgDetailstoCard(null, isVoiceFlag);


                    }else
                    {
                        // Records are comma-separated and fields inside a record are
                        // hyphen-separated; e.g. "m1-p1-s1,m2-p2-s2" gives two rows with ids m1
                        // and m2, numbers p1 and p2, and statuses s1 and s2.
                        msgIdApiresponse=response.body().toString().split(",");
                        dlrMsgDetailsModel=new DLRMsgDetailsModel[msgIdApiresponse.length];
                        for(int i=0; i<msgIdApiresponse.length;i++){

                            msgIdresponse=msgIdApiresponse[i].split("-");
                            DLRMsgDetailsModel msgDetailsDLR = new DLRMsgDetailsModel();

                            // Fields are assigned by position, so a record with fewer than three
                            // parts leaves the missing fields null; e.g. "m1-p1" has no status.
                            for(int j=0;j<msgIdresponse.length;j++){
                                switch(j){
                                    case 0 : {
                                        msgDetailsDLR.setMsgId(msgIdresponse[j]);
                                    }
                                    break;
                                    case 1: {
                                        msgDetailsDLR.setPhnumber(msgIdresponse[j]);
                                    }
                                    break;
                                    case 2: {
                                        msgDetailsDLR.setDeliveredStatus(msgIdresponse[j]);
                                    }
                                    break;
                                    // A fourth or later part replaces the whole row with null, so
                                    // "m1-p1-s1-x" ends up as a null entry in the array while the
                                    // other rows stay intact.
                                    default: msgDetailsDLR = null;
                                }
                            }
                            dlrMsgDetailsModel[i] = msgDetailsDLR;
                        }
                            //Method call to view Interface for display the MESSAGE DETAILS to CARD
                        dlrMsgDetailsView.displayMsgDetailstoCard(dlrMsgDetailsModel, isVoiceFlag);
                    }


                }
                else
                    dlrMsgDetailsView.apiFailure();

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call that ends without an HTTP response is reported the same way as an
                // unsuccessful status.
                dlrMsgDetailsView.apiFailure();
            }
        });
    }

    //fetching VoiceMessages list from the Trackid seleceted
    public void fetchVoiceMsgId(String username, String password, String trackid){

        APIClient.getClient().create(ApiInterface.class).fetchVoiceMsgId(username,password,trackid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Same flow as the text fetch, except the view gets isVoiceFlag true and the body
                // uses other delimiters.
                if(response.isSuccessful()){

                    isVoiceFlag=true;
                    if(response.body().toString().compareToIgnoreCase("No data found")==0){
                        dlrMsgDetailsView.displayMsgDetailstoCard(null, isVoiceFlag);

                    }else{
                        System.out.println(" Fetch response comes as "+ response.body().toString());
                        // The pipe is escaped because split takes a regex, where a bare "|" would
                        // split between every character; e.g. "m1-----p1-----s1|m2-----p2-----s2"
                        // yields rows m1 and m2.
                        msgIdApiresponse=response.body().toString().split("\\|");
                        dlrMsgDetailsModel=new DLRMsgDetailsModel[msgIdApiresponse.length];
                        for(int i=0; i<msgIdApiresponse.length;i++){

                            // Single hyphens inside a field are kept, since only five hyphens in a
                            // row act as a separator; more than three parts again turn the row
                            // into null at the default branch.
                            msgIdresponse=msgIdApiresponse[i].split("-----");
                            System.out.println("msgIdApiResponse"+msgIdApiresponse[i]);

                            DLRMsgDetailsModel msgDetailsDLR = new DLRMsgDetailsModel();

                            for(int j=0;j<msgIdresponse.length;j++){
                                System.out.println(" Fetch voice MSG ID : "+ msgIdresponse[j]);
                                switch(j){
                                    case 0 : {
                                        msgDetailsDLR.setMsgId(msgIdresponse[j]);
                                    }
                                    break;
                                    case 1: {
                                        msgDetailsDLR.setPhnumber(msgIdresponse[j]);
                                    }
                                    break;
                                    case 2: {
                                        msgDetailsDLR.setDeliveredStatus(msgIdresponse[j]);
                                    }
                                    break;
                                    default: msgDetailsDLR = null;
                                }
                            }
                            dlrMsgDetailsModel[i] = msgDetailsDLR;
                        }
                        //Method call to view Interface for display the MESSAGE DETAILS to CARD
                        dlrMsgDetailsView.displayMsgDetailstoCard(dlrMsgDetailsModel, isVoiceFlag);
                    }
                }
                else
                    dlrMsgDetailsView.apiFailure();

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dlrMsgDetailsView.apiFailure();
            }
        });

    }




}
