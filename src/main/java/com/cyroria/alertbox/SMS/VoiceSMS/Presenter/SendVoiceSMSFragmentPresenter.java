/*
 * Sends voice SMS requests to the server through Retrofit and hands the plain-text results to a
 * SendVoiceSMSView. Each public method builds an ApiInterface from APIClient and enqueues one
 * asynchronous call. When that call completes, at most one matching view method or apiFailure is
 * called. Group and voice template lists arrive as comma-separated text and are split into arrays;
 * an empty group list or the server's no-voice-file reply is passed on as null. The only state
 * kept is the last parsed or raw response of each kind, overwritten by the next call.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.Presenter;

import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;
import com.cyroria.alertbox.SMS.VoiceSMS.Model.VoiceSmsResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendVoiceSMSFragmentPresenter {


    private String group;
    /**
     * Last parsed lists; each is replaced, possibly by null, on every successful fetch.
     */
    private String[] groups, voicetemplate, senderIds;
    /**
     * Raw text of the latest responses, held only until it is passed to the view.
     */
    private String voicetemplateResponse, groupvoiceSmsresponse, normalScheduleVoiceSmsResponse, groupScheduleVoiceSmsResponse;
    private final SendVoiceSMSView sendVoiceSMSView;
    private VoiceSmsResponseModel voiceSmsResponseModel=new VoiceSmsResponseModel();

    /**
     * Callbacks the host implements; apiFailure covers network failures and, for most requests,
     * error responses too.
     */
    public interface SendVoiceSMSView {

        void loadingGrp(String[] groups);

        void groupvoiceSMSsent(String response);

        void loadingVoicetemplates(String[] voicetemplate);

        void voiceSMScallsent(String response);

        void scheduleVoiceSmsNormalSent(String response);

        void scheduleVoiceSmsGroupSent(String response);

        void savingVoiceId(String response);

        void apiFailure();

    }

    public SendVoiceSMSFragmentPresenter(SendVoiceSMSView sendVoiceSMSView) {
        this.sendVoiceSMSView = sendVoiceSMSView;


    }


    /**
     * Fetches the user's group names and passes them to loadingGrp.
     */
    public void obtainGroups(final String username, final String api_password) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.getgroup(username, api_password);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status ends here without any view callback.
                if (response.isSuccessful()) {
                    group = response.body().toString();
                    if (!group.equals("")) {

                        System.out.println("Response to grp API" + group);
                        // For example "Staff,Clients" becomes two entries; split drops trailing
                        // empty strings, so "Staff," gives just one.
                        groups = group.split(",");

                        sendVoiceSMSView.loadingGrp(groups);

                    } else if (group.equals("")) {
                        // An empty body gives null rather than an empty array, so loadingGrp must
                        // handle null.
                        groups = null;
                        System.out.println("RESPONSE has come in empty");
                        sendVoiceSMSView.loadingGrp(groups);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                sendVoiceSMSView.apiFailure();


            }
        });


    }

    /**
     * Asks the server to send voiceId to groupName and passes its reply text to groupvoiceSMSsent.
     */
    public void sendgroupVoiceSms(String username, String api_password, String groupName, String voiceId) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.sendGroupVoiceSMS(username, api_password, groupName, voiceId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error response has a null body and is reported like a failed call.
                if (response.body() == null) { sendVoiceSMSView.apiFailure(); return; }
                groupvoiceSmsresponse = response.body().toString();
                sendVoiceSMSView.groupvoiceSMSsent(groupvoiceSmsresponse);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendVoiceSMSView.apiFailure();

            }
        });

    }

    /**
     * Registers the voice file at voiceUrl under filename and passes the server's reply to
     * savingVoiceId; an error status goes to apiFailure.
     */
    public void saveVoiceTemplate(String username, String api_password, String voiceUrl, String filename) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.generateVoiceId(username, api_password, voiceUrl, filename);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    System.out.println("the response for saving Voice template" + response.body());

                    sendVoiceSMSView.savingVoiceId(response.body().toString());

                } else {
                    sendVoiceSMSView.apiFailure();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendVoiceSMSView.apiFailure();

            }
        });

    }

    /**
     * Fetches the names of saved voice templates for loadingVoicetemplates; an error status
     * produces no view callback.
     */
    public void obtainVoicetemplates(String username, String api_password) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.fetchVoiceTemplates(username, api_password);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    voicetemplateResponse = response.body().toString();
                    System.out.println("Response to voice Templates" + voicetemplateResponse);
                    // The server's "no voice file found" reply, in any letter case, means there
                    // are no templates and is passed on as null; any other text is split on
                    // commas, so "a,b" gives two entries.
                    if (voicetemplateResponse.compareToIgnoreCase("no voice file found") == 0) {
                        voicetemplate = null;
                        sendVoiceSMSView.loadingVoicetemplates(voicetemplate);
                    } else {
                        voicetemplate = voicetemplateResponse.split(",");
                        sendVoiceSMSView.loadingVoicetemplates(voicetemplate);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendVoiceSMSView.apiFailure();
            }
        });
    }

    /**
     * Sends one voice message to phone; on success the server text goes to voiceSMScallsent,
     * otherwise to apiFailure.
     */
    public void sendVoicemessage(String username, String api_password, String voiceId, String phone) {


        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.sendVoiceSMS(username, api_password, voiceId, phone);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String responseVoiceSmsCall = response.body().toString();
                    sendVoiceSMSView.voiceSMScallsent(responseVoiceSmsCall);
                } else {
                    sendVoiceSMSView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendVoiceSMSView.apiFailure();
            }
        });
    }

    /**
     * Schedules voice_id for phone at scheduletime, which is passed to the server as given.
     */
    public void scheduleVoiceSmsContacts(String username, String api_password, String voice_id, String phone, String scheduletime) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.scheduleVoiceSmsNormal(username, api_password, voice_id, phone, scheduletime);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Like the group send, an error response (null body) is reported like a failed call.
                if (response.body() == null) { sendVoiceSMSView.apiFailure(); return; }
                normalScheduleVoiceSmsResponse = response.body().toString();
                sendVoiceSMSView.scheduleVoiceSmsNormalSent(normalScheduleVoiceSmsResponse);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                sendVoiceSMSView.apiFailure();
            }
        });
    }

    /**
     * Group version of the schedule call; the group parameter shadows the group field, which stays
     * unchanged.
     */
    public void scheduleVoiceSmsGroup(String username, String api_password, String group, String voice_id, String scheduletime) {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.scheduleVoiceSmsGroup(username, api_password, group, voice_id, scheduletime);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Same null-body check as the other send calls, so an error status reaches
                // apiFailure.
                if (response.body() == null) { sendVoiceSMSView.apiFailure(); return; }
                groupScheduleVoiceSmsResponse = response.body().toString();
                sendVoiceSMSView.scheduleVoiceSmsGroupSent(groupScheduleVoiceSmsResponse);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendVoiceSMSView.apiFailure();
            }
        });
    }
}
