/*
 * Loads delivery summaries for sends within a time window, with one fetch for text messages and
 * one for voice broadcasts, and hands the view either an array of parsed rows or a failure signal.
 * Each fetch queues a Retrofit call. The callback splits the body into records on five slashes,
 * then each record into fields on five hyphens, and fills a DLRModel or DLRVoiceModel by field
 * position. A "no data found" body, in any case, gives the view null. The buffers and result
 * arrays are fields that both fetches share and replace on every response.
 */
package com.cyroria.alertbox.DeliveryReports.Presenter;

import com.cyroria.alertbox.DeliveryReports.Model.DLRModel;
import com.cyroria.alertbox.DeliveryReports.Model.DLRVoiceModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DLRPresenter {
    private DLRView dlrView;

    private String msgIdApiresponse;
    private String[] sentMsgArray;
    private String fetchtrackIdApiresponse;
    private String[] responseArray;
    /**
     * Set to a fresh array on each text response, or to null when there is no data; this same
     * reference is what displaytoCard receives.
     */
    private DLRModel[] dlrModel;
    private DLRVoiceModel[] dlrVoiceModel;

    public DLRPresenter(DLRView dlrView){
            this.dlrView = dlrView;
     }


    //View interface for displaying Delivery details
    public interface DLRView{
        /**
         * Receives null when the server reports no data, otherwise one entry per record; an entry
         * can itself be null, as the default branches below show.
         */
        public void displaytoCard(DLRModel[] dlrModel);
        public void displayVoiceDetailstoCard(DLRVoiceModel[] dlrVoiceModel);
        void apiFailure();
    }

    //Fetch the trackid generated for the Sent SMS
    public void fetchTrackId(String username, String password, long starttime, long endtime){

       // starttime and endtime are passed to the server unchanged. Only a successful HTTP response
       // is parsed; other status codes are reported through apiFailure.
       APIClient.getClient().create(ApiInterface.class).fetchTrackIdapi(username,password,starttime,endtime).enqueue(new Callback<String>() {
           @Override
           public void onResponse(Call<String> call, Response<String> response) {
               if(response.isSuccessful()){

                   fetchtrackIdApiresponse=response.body().toString();

                   // Lower-casing makes the check case-insensitive, so "No data found" and "NO
                   // DATA FOUND" both take this branch.
                   if(fetchtrackIdApiresponse.toLowerCase().equals("no data found")){
                       dlrModel=null;

                       //method call to display the fetched data to the card
                       dlrView.displaytoCard(dlrModel);
                   }
                   else {

                   responseArray=fetchtrackIdApiresponse.split("/////"); // delimiter for segregating the tracks generated for Different Messages sent
                   // One row per record: a body "r1/////r2" gives an array of length 2, a body
                   // without the delimiter gives length 1, and "r1/////" gives length 1 because
                   // split drops trailing empty strings.
                   dlrModel=new DLRModel[responseArray.length];
                   for(int i=0; i <responseArray.length;i++)
                   {
                       // Expected field order: 0 track id, 1 message, 2 timestamp, 3 sender id, 4
                       // route, 5 total count, 6 dnd count, 7 sent count, 8 schedule, 9 IP
                       // address, 10 message type, 11 date sent, 12 message count.
                       sentMsgArray=responseArray[i].split("-----");
                       DLRModel dlrddetails = new DLRModel();
                       // Fields are assigned by position, so a shorter record never calls the
                       // later setters; e.g. a record with three parts sets only the track id,
                       // message and timestamp.
                       for(int j=0;j<sentMsgArray.length;j++){
                           switch(j){

                               case 0 : {

                               dlrddetails.setTrackid(sentMsgArray[j]);

                               }
                               break;
                               case 1: {

                                   dlrddetails.setMsg(sentMsgArray[j]);

                               }
                               break;
                               case 2: {

                                   // Positions 2, 5, 6, 7, 8 and 12 must be decimal integers;
                                   // otherwise Long.parseLong and Integer.parseInt throw
                                   // NumberFormatException, and that exception leaves onResponse
                                   // before any view method is called.
                                   dlrddetails.setTimestamp(Long.parseLong(sentMsgArray[j]));

                               }
                               break;
                               case 3: {

                                   dlrddetails.setSenderId(sentMsgArray[j]);

                               }
                               break;
                               case 4: {

                                   dlrddetails.setRoute(sentMsgArray[j]);

                               }
                               break;
                               case 5: {

                                   dlrddetails.setTotalCount(Integer.parseInt(sentMsgArray[j]));

                               }
                               break;
                               case 6: {

                                   dlrddetails.setDndCount(Integer.parseInt(sentMsgArray[j]));

                               }
                               break;
                               case 7: {

                                   dlrddetails.setSentCount(Integer.parseInt(sentMsgArray[j]));

                               }
                               break;
                               case 8: {

                                   dlrddetails.setSchedule(Integer.parseInt(sentMsgArray[j]));


                               }
                               break;
                               case 9: {

                                   dlrddetails.setIpAddr(sentMsgArray[j]);

                               }
                               break;
                               case 10: {

                                   dlrddetails.setMsgType(sentMsgArray[j]);

                               }
                               break;
                               case 11: {

                                   dlrddetails.setDateofSmsSent(sentMsgArray[j]);

                               }
                               break;
                               case 12: {
                                   dlrddetails.setMsgcount(Integer.parseInt(sentMsgArray[j]));
                               }
                               break;

                               // A fourteenth or later field replaces the row with null, so a
                               // record with 14 parts is stored as a null entry.
                               default: dlrddetails =null;
                           }
                       }
                       // Each record's row lands at its own index, so the view receives rows in
                       // server order.
                       dlrModel[i]= dlrddetails;

                   }


                       //method call to display the fetched data to the card
                   dlrView.displaytoCard(dlrModel);

                   }

               }
               else
                   dlrView.apiFailure();
           }

           @Override
           public void onFailure(Call<String> call, Throwable t) {
              // A call that ends without an HTTP response is reported the same way as an
              // unsuccessful status.
              dlrView.apiFailure();
           }
       });
    }

    /**
     * Voice counterpart of the text fetch: it uses the same time window, the same "no data found"
     * check and the same record delimiter, but each record fills a DLRVoiceModel and the result
     * goes to displayVoiceDetailstoCard; an unsuccessful status or a failed call goes to
     * apiFailure.
     */
    public void fetchVoiceTrackId(String username, String password, long starttime, long endtime){

        APIClient.getClient().create(ApiInterface.class).fetchVoiceTrackId(username,password,starttime,endtime).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){

                    fetchtrackIdApiresponse=response.body().toString();

                    // An empty voice result is reported through displayVoiceDetailstoCard with null.
                    if(fetchtrackIdApiresponse.toLowerCase().equals("no data found")){

                        dlrVoiceModel=null;
                        dlrView.displayVoiceDetailstoCard(dlrVoiceModel);

                    }
                    else {


                        responseArray=fetchtrackIdApiresponse.split("/////");
                        // Overwrites the previous voice result; e.g. a body "v1/////v2/////" gives
                        // length 2 because split drops trailing empty strings.
                        dlrVoiceModel=new DLRVoiceModel[responseArray.length];
                        for(int i=0; i <responseArray.length;i++)

                        {

                            // Voice field order: 0 track id, 1 voice file, 2 sent time, 3 total
                            // count, 4 dnd count, 5 total sent count, 6 scheduled value, 7 IP
                            // address, 8 date sent, 9 voice count, 10 file name.
                            sentMsgArray=responseArray[i].split("-----");
                            DLRVoiceModel dlrddetails = new DLRVoiceModel();
                            for(int j=0;j<sentMsgArray.length;j++){
                                System.out.println(" Contents of the array in order are : "+sentMsgArray[j]);
                                switch(j){
                                    case 0 : {
                                        dlrddetails.setTrackId(sentMsgArray[j]);
                                    }
                                    break;
                                    case 1: {
                                        dlrddetails.setVoicefile(sentMsgArray[j]);
                                    }
                                    break;
                                    case 2: {
                                        // Positions 2 through 6 and 9 are parsed as numbers and
                                        // throw NumberFormatException when they are not decimal
                                        // integers, which ends the callback without a view call.
                                        dlrddetails.setSentTime(Long.parseLong(sentMsgArray[j]));

                                    } break;
                                    case 3: {
                                        dlrddetails.setTotalcount(Integer.parseInt(sentMsgArray[j]));
                                    } break;

                                    case 4: {
                                        dlrddetails.setDndcount(Integer.parseInt(sentMsgArray[j]));
                                    } break;

                                    case 5: {
                                        dlrddetails.setTotalsentcount(Integer.parseInt(sentMsgArray[j]));
                                    } break;
                                    case 6: {
                                        dlrddetails.setIsScheduled(Integer.parseInt(sentMsgArray[j]));
                                    } break;
                                    case 7: {
                                        dlrddetails.setIpAddress(sentMsgArray[j]);
                                    } break;
                                    case 8: {
                                        dlrddetails.setDateVoiceSMSSent(sentMsgArray[j]);
                                    } break;

                                    case 9: {
                                        dlrddetails.setVoicecount(Integer.parseInt(sentMsgArray[j]));
                                    } break;
                                    case 10: {
                                        dlrddetails.setFilename(sentMsgArray[j]);
                                    } break;


                                    // A twelfth or later field turns the row into a null entry, as
                                    // in the text parser.
                                    default: dlrddetails =null;
                                }
                            }
                            dlrVoiceModel[i]= dlrddetails;

                        }

                        //method call to display the fetched data to the card
                        dlrView.displayVoiceDetailstoCard(dlrVoiceModel);

                    }

                }
                else
                    dlrView.apiFailure();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dlrView.apiFailure();
            }
        });
    }
}
