/*
 * Declares the gateway and IP-lookup HTTP endpoints for Retrofit; each method returns a Call that
 * the presenters enqueue. Methods typed Call<String> need the scalars client from getClient, the
 * template and forgot-password POSTs need the Gson client from getClientJson, and getAPIIpAddress
 * needs getClientJSONIP. Most gateway calls carry the account name and API password as the
 * username and api_password parameters. Send and schedule variants share one path and differ only
 * by the extra shtime parameter.
 */
package com.cyroria.alertbox.Network;

import com.cyroria.alertbox.Login.LoginModel.JSONIPModel;
import com.cyroria.alertbox.Login.LoginModel.forgotPasswordModel;
import com.cyroria.alertbox.SMS.TextSMS.Model.AddTemplateResponseModel;
import com.cyroria.alertbox.SMS.TextSMS.Model.TemplateResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * A path of "." resolves to the base URL itself, so with the IP-lookup client this fetches the
     * service root and Gson maps the JSON into JSONIPModel.
     */
    @GET(".")
    Call<JSONIPModel> getAPIIpAddress();

    /**
     * Sends the account password, not the API password, as query parameters of a PUT; the reply
     * comes back as a raw string.
     */
    @PUT("aios/loginapi.php?")
    Call<String> getResult(@Query("username") String username, @Query("password") String password);

    /**
     * Same path as getResult but over GET, with the extra is_api flag sent as an integer.
     */
    @GET("aios/loginapi.php?")
    Call<String> getapiPassword(@Query("username") String username, @Query("password") String password, @Query("is_api") int isApi);

    @GET("aios/fetchbalanceapi.php?")
    Call<String> BalanceCheck(@Query("username") String username, @Query("api_password") String api_pass);

    /**
     * Unlike most gateway paths, this one sits at the base URL root, not under aios/.
     */
    @GET("getsenderids.php?")
    Call<String> getsenderId(@Query("username") String username, @Query("api_password") String api_pass);

    @GET("aios/fetchgroup.php?")
    Call<String> getgroup(@Query("username") String username, @Query("api_password") String api_pass);

    /**
     * Retrofit drops query parameters whose value is null, so only non-null arguments appear in
     * the URL; priority, being an int, is always sent.
     */
    @GET("pushsms.php?")
    Call<String> sendsms(@Query("username") String username, @Query("api_password") String api_pass,
                         @Query("sender") String senderID, @Query("to") String to, @Query("message") String message,
                         @Query("priority") int priority);

    /**
     * Same path and parameters as sendsms plus shtime, which carries the schedule time string
     * exactly as the caller supplies it.
     */
    @GET("pushsms.php?")
    Call<String> schedulesendsms(@Query("username") String username, @Query("api_password") String api_pass,
                                 @Query("sender") String senderID, @Query("to") String to, @Query("message") String message,
                                 @Query("shtime") String time,
                                 @Query("priority") int priority);

    /**
     * The date range goes out as two long values, in whatever unit the caller passes.
     */
    @GET("aios/fetchtrack.php?")
    Call<String> fetchTrackIdapi(@Query("username") String username, @Query("api_password") String api_pass,
                                 @Query("from_date") long from, @Query("to_date") long to);

    @GET("aios/fetchmsgid.php?")
    Call<String> fetchMsgId(@Query("username") String username, @Query("api_password") String api_pass,
                            @Query("trackid") String trackid);

    /**
     * Same trackid lookup shape as fetchMsgId, on the voice delivery path.
     */
    @GET("aios/fetchdlrvoice.php?")
    Call<String> fetchVoiceMsgId(@Query("username") String username, @Query("api_password") String api_pass,
                                 @Query("trackid") String trackid);

    @GET("aios/groupsmsapi.php?")
    Call<String> sendgroupsms(@Query("username") String username, @Query("api_password") String api_pass,
                              @Query("gr_name") String groupname, @Query("priority") int priority,
                              @Query("message") String message, @Query("sender") String senderid);

    /**
     * Group counterpart of schedulesendsms: groupsmsapi.php again, with shtime added.
     */
    @GET("aios/groupsmsapi.php?")
    Call<String> sendscheduledgroupsms(@Query("username") String username, @Query("api_password") String api_pass,
                                       @Query("gr_name") String groupname, @Query("priority") int priority,
                                       @Query("message") String message, @Query("sender") String sender, @Query("shtime") String time);

    @GET("aios/text_voice.php?")
    Call<String> textToVoiceEnglish(@Query("username") String username, @Query("api_password") String api_pass,
                                    @Query("msgtype") int msgtype, @Query("english") String textmessage,
                                    @Query("user_file") String file);

    /**
     * Same path as textToVoiceEnglish; only the parameter name carrying the text changes, hindi
     * instead of english.
     */
    @GET("aios/text_voice.php?")
    Call<String> textToVoiceHindi(@Query("username") String username, @Query("api_password") String api_pass,
                                  @Query("msgtype") int msgtype, @Query("hindi") String textmessage,
                                  @Query("user_file") String file);

    @GET("aios/fetchvoicetemp.php")
    Call<String> fetchVoiceTemplates(@Query("username") String username, @Query("api_password") String api_pass);

    @GET("aios/fetchtrackvoice.php?")
    Call<String> fetchVoiceTrackId(@Query("username") String username, @Query("api_password") String api_pass,
                                   @Query("from_date") long from, @Query("to_date") long to);

    @GET("voice/voice_id_generate.php?")
    Call<String> generateVoiceId(@Query("username") String username, @Query("api_password") String api_pass,
                                 @Query("voice_url") String voice, @Query("voice_filename") String filename);

    @GET("voice/voice_upload.php?")
    Call<String> sendVoiceSMS(@Query("username") String username, @Query("api_password") String api_pass,
                              @Query("voice_id") String voice_id, @Query("to") String number);

    @GET("aios/groupvoiceapi.php?")
    Call<String> sendGroupVoiceSMS(@Query("username") String username, @Query("api_password") String api_pass,
                                   @Query("gr_name") String gr_name, @Query("voice_id") String voice_id);

    /**
     * Shares voice_upload.php with sendVoiceSMS, adding shtime for a scheduled send.
     */
    @GET("voice/voice_upload.php?")
    Call<String> scheduleVoiceSmsNormal(@Query("username") String username, @Query("api_password") String api_pass,
                                        @Query("voice_id") String voice_id, @Query("to") String to, @Query("shtime") String date);

    /**
     * Scheduled form of sendGroupVoiceSMS on the same group voice path.
     */
    @GET("aios/groupvoiceapi.php?")
    Call<String> scheduleVoiceSmsGroup(@Query("username") String username, @Query("api_password") String api_pass,
                                       @Query("gr_name") String gr_name, @Query("voice_id") String voice_id,
                                       @Query("shtime") String date);

    @GET("aios/profile_l.php?")
    Call<String> showProfile(@Query("username") String username, @Query("api_password") String api_pass);

    /**
     * Profile changes are sent over GET, so every field travels in the query string.
     */
    @GET("aios/profile_up_date.php?")
    Call<String> updateProfile(@Query("username") String username, @Query("api_password") String api_pass,
                               @Query("fname") String fname, @Query("lname") String lname,
                               @Query("email") String email, @Query("mobile") String mobile,
                               @Query("city") String city, @Query("country") String country);

    @GET("aios/change_pass_wd.php?")
    Call<String> changePassword(@Query("username") String username, @Query("api_password") String api_pass,
                                @Query("old_password") String oldpass, @Query("new_password") String newpass);

    /**
     * Takes only a username; no API password is sent.
     */
    @GET("aios/check_username.php?")
    Call<String> checkUsername(@Query("username") String username);

    /**
     * Sends no password, only a domain, an IP string and the username.
     */
    @GET("aios/register_aios.php?")
    Call<String> registerNewUser(@Query("domain") String domain, @Query("ip") String ip,
                                 @Query("username") String username);
    @GET("aios/change_usernam_e.php?")
    Call<String>changeUsername(@Query("username") String oldUsername, @Query("api_password") String api_pass,
                               @Query("new_username") String newUsername);
    /**
     * Sender ID listing and creation both pass an ip value in addition to the credentials.
     */
    @GET("aios/show_sid.php?")
    Call<String> showSenderID(@Query("username") String username, @Query("api_password") String api_pass,
                              @Query("ip") String ip);

    @GET("aios/create_sid.php?")
    Call<String> createSenderId(@Query("username") String username, @Query("api_password") String api_pass,
                                @Query("sendid") String sid, @Query("ip") String ip);

    @FormUrlEncoded
    @POST("aios/fetch_template.php?")
    Call<TemplateResponseModel> fetchTemplates(@Field("username") String userName, @Field("api_password") String api_pass);

    /**
     * Same form POST shape, adding template_name and content; Gson maps the reply into
     * AddTemplateResponseModel.
     */
    @FormUrlEncoded
    @POST("aios/create_template.php?")
    Call<AddTemplateResponseModel> createNewTemplate(@Field("username") String userName, @Field("api_password") String api_pass,
                                                     @Field("template_name") String template_name, @Field("content") String content);
    /**
     * Form POST with the username only; the reply is parsed into forgotPasswordModel, so it also
     * needs a Gson-backed client.
     */
    @FormUrlEncoded
    @POST("aios/forgot_pwd.php?")
    Call<forgotPasswordModel> getPassword(@Field("username") String username);

}
