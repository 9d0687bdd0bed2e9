/*
 * Sends a change-password request through the Retrofit API client and reports the outcome to a
 * view callback. The view gets the server's reply text on an HTTP success and the literal string
 * failure when the call itself fails. On a non-2xx status it gets no callback at all.
 */
package com.cyroria.alertbox.Account.ChangePassword.Presenter;

import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class changePasswordPresenter {

    private ChangePasswordView changePasswordView;
    public changePasswordPresenter(ChangePasswordView changePasswordView){
        this.changePasswordView=changePasswordView;
    }

    public interface ChangePasswordView{
        void changePasswordSuccess(String response);
    }

    public void changePassword(String username,String password,String oldPassword,String newPassword){

        ApiInterface apiInterface=APIClient.getClient().create(ApiInterface.class);
        Call<String> call=apiInterface.changePassword(username,password,oldPassword,newPassword);
        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread, so the view can show dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    changePasswordView.changePasswordSuccess(response.body().toString());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                changePasswordView.changePasswordSuccess("failure");
            }
        });
    }


}
