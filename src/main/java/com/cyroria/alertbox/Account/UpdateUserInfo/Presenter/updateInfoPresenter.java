/*
 * Sends three account requests through Retrofit: change username, fetch the profile, and update
 * the profile. It reports each outcome to an UpdateInfoView. Each method builds the API interface,
 * enqueues the call and returns at once. The callback then passes the reply text, or a parsed
 * profile model, to the view. Reply strings, the split profile fields and the model are kept in
 * fields that every new reply overwrites.
 */
package com.cyroria.alertbox.Account.UpdateUserInfo.Presenter;

import android.text.TextUtils;

import com.cyroria.alertbox.Account.UpdateUserInfo.Model.updateUserInfoModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Arrays;

public class updateInfoPresenter {

    private UpdateInfoView updateInfoView;
    private String[] userInfo;
    private updateUserInfoModel updateUserInfoModel;
    /**
     * Callbacks the presenter calls once each request finishes. usernameChanged and
     * showProfileInfo report success. Failures go to apiFailure, except for updateProfile, which
     * reports them through updateProfileInfo.
     */
    public interface UpdateInfoView {
        void  usernameChanged(String responseChangedUsername);
        void showProfileInfo(updateUserInfoModel updateUserInfoModel);
        void updateProfileInfo(String response);
        void  apiFailure();
    }

    /**
     * Keeps the view for all later callbacks and starts with an empty model until showProfile
     * replaces it.
     */
    public updateInfoPresenter(UpdateInfoView updateInfoView) {
        this.updateInfoView = updateInfoView;
        updateUserInfoModel=new updateUserInfoModel();
    }

    /**
     * Hold the last reply text of each request and are overwritten by the next one.
     */
    private  String responseChangedUsername, userInforesponse;
    public void updateUsername(String username, String password, String newUsername){

        // A fresh ApiInterface is created from APIClient's client on each call. enqueue does not
        // block, and the result arrives later in the callback.
        ApiInterface apiInterface =APIClient.getClient().create(ApiInterface.class);
        Call<String> usernameChangeCall=apiInterface.changeUsername(username,password,newUsername);

        usernameChangeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                    // An error reply has no body and is reported as a failure.
                    if (response.body() == null) { updateInfoView.apiFailure(); return; }
                    responseChangedUsername =response.body().toString();
                    // The reply text reaches the view unchanged. A network failure and an empty
                    // body both end in apiFailure, so the view gets the same signal for either.
                    updateInfoView.usernameChanged(responseChangedUsername);
                }
            @Override
            public void onFailure(Call<String> call,Throwable t) {
                updateInfoView.apiFailure();
            }
        });
    }
    public void showProfile(String username, String APIPassword)
    {
        ApiInterface apiInterface =APIClient.getClient().create(ApiInterface.class);
        // The reply is expected as one hyphen-separated string that the callback below parses into
        // the model.
        Call<String> showProfileCall=apiInterface.showProfile(username,APIPassword);

        showProfileCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A reply that is not successful is reported through apiFailure.
                if(response.isSuccessful())
                {
                    userInforesponse=response.body().toString();
                    // fields arrive as first-last-email-phone-city-country
                    userInfo=userInforesponse.split("-");
                    // An email may hold "-", so all that lies between the last name and the last
                    // three fields is the email.
                    if (userInfo.length > 6)
                        userInfo=new String[]{userInfo[0], userInfo[1],
                                TextUtils.join("-", Arrays.copyOfRange(userInfo, 2, userInfo.length-3)),
                                userInfo[userInfo.length-3], userInfo[userInfo.length-2], userInfo[userInfo.length-1]};
                    // Each reply fills a new model, so fewer than six entries leave the later
                    // fields null rather than holding an earlier profile's values.
                    updateUserInfoModel=new updateUserInfoModel();
                    for (int x=0; userInfo != null && x<userInfo.length; x++){
                        switch (x){
                            case 0:
                                updateUserInfoModel.setFirstname(userInfo[x]);
                                break;
                            case 1:
                                updateUserInfoModel.setLastname(userInfo[x]);
                                break;
                            case 2:
                                updateUserInfoModel.setEmailAddress(userInfo[x]);
                                break;
                            case 3:
                                updateUserInfoModel.setPhoneNumber(userInfo[x]);
                                break;
                            case 4:
                                updateUserInfoModel.setCity(userInfo[x]);
                                break;
                                case 5:
                                updateUserInfoModel.setCountry(userInfo[x]);
                                break;
                            default:
                                userInfo=null;
                        }
                    }

                    // The view receives the newly built model even when the reply held fewer than
                    // six fields.
                    updateInfoView.showProfileInfo(updateUserInfoModel);
                }
                else updateInfoView.apiFailure();
            }
            @Override
            public void onFailure(Call<String> call,Throwable t){updateInfoView.apiFailure();}
    });
}

/**
 * Sends every field as given, with no checks, and passes the server's reply text to the view.
 */
public void updateProfile(String username, String APIPassword,String firstName,String lastName,String eMail,
                          String phoneNumber,String city, String country)
{

    ApiInterface apiInterface =APIClient.getClient().create(ApiInterface.class);
Call<String>  updateProfileCall = apiInterface.updateProfile(username,APIPassword,firstName,lastName,
        eMail,phoneNumber,city,country);

updateProfileCall.enqueue(new Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if(response.isSuccessful()){
            // The reply text reaches the view, which shows it. An error status is reported as
            // "failure", like a network failure.
            updateInfoView.updateProfileInfo(response.body().toString());
        }
        else updateInfoView.updateProfileInfo("failure");
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        updateInfoView.updateProfileInfo("failure");
    }
});
}
}
