package com.cyroria.alertbox.Account.UpdateUserInfo.Presenter;

import com.cyroria.alertbox.Account.UpdateUserInfo.Model.updateUserInfoModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class updateInfoPresenter {

    private UpdateInfoView updateInfoView;
    private String[] userInfo;
    private updateUserInfoModel updateUserInfoModel;
    public interface UpdateInfoView {
        void  usernameChanged(String responseChangedUsername);
        void showProfileInfo(updateUserInfoModel updateUserInfoModel);
        void updateProfileInfo(String response);
        void  apiFailure();
    }

    public updateInfoPresenter(UpdateInfoView updateInfoView) {
        this.updateInfoView = updateInfoView;
        updateUserInfoModel=new updateUserInfoModel();
    }

    private  String responseChangedUsername, userInforesponse;
    public void updateUsername(String username, String password, String newUsername){

        ApiInterface apiInterface =APIClient.getClient().create(ApiInterface.class);
        Call<String> usernameChangeCall=apiInterface.changeUsername(username,password,newUsername);

        usernameChangeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                    // No isSuccessful check here, so an error reply gives a null body and this
                    // line throws.
                    responseChangedUsername =response.body().toString();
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
        Call<String> showProfileCall=apiInterface.showProfile(username,APIPassword);

        showProfileCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A reply that is not successful calls neither showProfileInfo nor apiFailure, so
                // the view gets no callback.
                if(response.isSuccessful())
                {
                    userInforesponse=response.body().toString();
                    // fields arrive as first-last-email-phone-city-country
                    userInfo=userInforesponse.split("-");
                    // Entries past the sixth set userInfo to null, which ends the loop. Fewer than
                    // six entries leave the later fields with their earlier values, since the same
                    // model object is reused across calls.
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

                    updateInfoView.showProfileInfo(updateUserInfoModel);
                }
            }
            @Override
            public void onFailure(Call<String> call,Throwable t){updateInfoView.apiFailure();}
    });
}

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
            // Only a body containing "success" in any letter case reaches the view. Other
            // successful replies and error replies give no callback.
            if (response.body().toString().toLowerCase().contains("success"))
            updateInfoView.updateProfileInfo(response.body().toString());
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Network failure is reported through updateProfileInfo with the text "failure", not
        // through apiFailure.
        updateInfoView.updateProfileInfo("failure");
    }
});
}
}
