/*
 * Sends SMS-related gateway requests asynchronously and reports their outcome to an SMSView. Every
 * public method builds a service from the string-decoding client returned by getClient, enqueues
 * one call, and answers through a view method from onResponse or onFailure. Retrofit runs these
 * callbacks on the Android main thread. Sender-ID and group replies are comma-separated text split
 * into arrays, while send and schedule replies reach the view as the raw body. The private fields
 * remember the last reply of each kind and are shared by all calls on the same presenter.
 */
package com.cyroria.alertbox.SMS.TextSMS.Presenter;

import android.os.Build;

import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;
import com.cyroria.alertbox.SMS.TextSMS.Model.SMSModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SMSPresenter {
    private final SMSView smsView;
    private SMSModel sms;
    private String senderIdresponse;
    private String group;
    private String[] groups;
    private String smsResponse;
    private String[] senderIds;
    private String scheduledSMSresponse;
    private String groupSmsResponse;
    private String groupScheduledSMSresponse;
    public SMSPresenter(SMSView smsView) {
        this.smsView = smsView;
    }

    /**
     * Turns the reply into sender IDs: every "#" is removed, then the text is split on commas,
     * which drops trailing empty pieces. For example "#SND1,SND2#" becomes "SND1,SND2" and then
     * {"SND1","SND2"}, while "A,B," gives {"A","B"}. An empty body gives a one-element array
     * holding "", not null; only a non-2xx status or a null body sends null to the view.
     */
    public void obtainSenderId(String userName, String api_pass) {
        APIClient.getClient().create(ApiInterface.class).getsenderId(userName, api_pass).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The body is stored only on API level 19 (KitKat) and above; below that, the
                    // field keeps whatever an earlier reply left in it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        senderIdresponse = response.body();
                    }
                    System.out.println("the senderId" + senderIdresponse);
                    if (senderIdresponse.contains("#")) {
                        senderIdresponse = senderIdresponse.replace("#", "");
                    }
                    senderIds = senderIdresponse.split(",");
                    smsView.loadingSenderId(senderIds);
                } else {
                    senderIds = null;
                    smsView.loadingSenderId(senderIds);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
            }
        });
    }

    /**
     * Same comma split as the sender IDs but without "#" stripping. Here an empty body yields null
     * groups, while a non-2xx status goes to apiFailure instead of a null array.
     */
    public void obtainGroups(String userName, String api_pass) {
        APIClient.getClient().create(ApiInterface.class).getgroup(userName, api_pass).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    group = response.body().toString();
                    if (!group.equals("")) {
                        System.out.println("Response to grp API" + group);
                        groups = group.split(",");
                        smsView.loadingGrp(groups);
                    } else if (group.equals("")) {
                        groups = null;
                        System.out.println("RESPONSE has come in empty");
                        smsView.loadingGrp(groups);
                    }
                } else {
                    smsView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
                t.printStackTrace();
            }
        });
    }

    /**
     * On a 2xx status the body is handed to the view unparsed, so deciding whether the gateway
     * accepted the message is left to the view.
     */
    public void sendmessage(String userName, String api_pass, String senderId, String number, String message, int priority) {
        APIClient.getClient().create(ApiInterface.class).sendsms(userName, api_pass, senderId, number, message, priority).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                System.out.println(" SENDING SMS" + response.body());
                smsResponse = response.body();
                if (response.isSuccessful()) {
                    smsView.isSendingSmsSuccess(smsResponse);
                } else {
                    smsView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
            }
        });
    }

    /**
     * Same flow as sendmessage through the schedule endpoint; time is passed through unchanged as
     * shtime, so its format is the caller's responsibility.
     */
    public void scheduleSendSMS(String userName, String api_pass, String senderId, String number, String message, String time, int priority
    ) {
        APIClient.getClient().create(ApiInterface.class).schedulesendsms(userName, api_pass, senderId, number, message, time, priority).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    scheduledSMSresponse = response.body().toString();
                    System.out.println(" Response for scheduling SMS" + scheduledSMSresponse);
                    smsView.isSchedulingMsgSuccess(scheduledSMSresponse);
                } else {
                    smsView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
            }
        });
    }

    /**
     * Sends to a named group instead of a number. The argument order differs from sendmessage,
     * with priority and message before the sender ID.
     */
    public void sendgroupsms(String userName, String api_pass, String groupName, int priority, String message, String senderId) {
        APIClient.getClient().create(ApiInterface.class).sendgroupsms(userName, api_pass, groupName, priority, message, senderId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    groupSmsResponse = response.body().toString();
                    smsView.isSendingGroupSmsSucess(groupSmsResponse);
                } else {
                    smsView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
            }
        });
    }

    /**
     * Group counterpart of scheduleSendSMS: same argument order as sendgroupsms, with time
     * appended.
     */
    public void schedulegroupsendsms(String userName, String api_pass, String groupName, int priority, String message, String senderId, String time) {
        APIClient.getClient().create(ApiInterface.class).sendscheduledgroupsms(userName, api_pass, groupName, priority, message, senderId, time).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    groupScheduledSMSresponse = response.body().toString();
                    smsView.isScheduleGroupSmsSuccess(groupScheduledSMSresponse);
                } else {
                    smsView.apiFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsView.apiFailure();
            }
        });
    }

    /**
     * Callbacks the presenter drives. apiFailure covers both transport failures and non-2xx
     * replies, except in obtainSenderId, where a non-2xx reply arrives as loadingSenderId(null).
     */
    public interface SMSView {
        void loadingSenderId(String[] senderIds);

        void loadingGrp(String[] groups);

        void isSendingSmsSuccess(String smsResponse);

        void isSchedulingMsgSuccess(String scheduledResponse);

        void isSendingGroupSmsSucess(String response);

        void isScheduleGroupSmsSuccess(String response);

        void apiFailure();
    }
}
