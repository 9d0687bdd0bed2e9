/*
 * Asks the server to send a forgotten password for a username and reports the parsed
 * forgotPasswordModel reply to the ForgotPasswordView. sendPassword enqueues the request; its
 * callback calls forgotPasswordResponse when a body is present and apiFailure for an empty reply
 * or a transport error, so each request ends in exactly one view call. forgotPasswordModelobj
 * starts as an empty model and is replaced by each parsed reply.
 */
package com.cyroria.alertbox.Login.LoginPresenter;

import com.cyroria.alertbox.Login.LoginModel.forgotPasswordModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordPresenter {
    private ForgotPasswordView forgotPasswordView;
    private forgotPasswordModel forgotPasswordModelobj;

    public ForgotPasswordPresenter(ForgotPasswordView forgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView;
        forgotPasswordModelobj = new forgotPasswordModel();
    }


    public void sendPassword(String username) {
        // The callback is typed to forgotPasswordModel, so this client must turn the body into
        // that object, unlike the String replies taken through getClient in the other presenters.
        APIClient.getClientJson().create(ApiInterface.class).getPassword(username)
                .enqueue(new Callback<forgotPasswordModel>() {
                    @Override
                    public void onResponse(Call<forgotPasswordModel> call, Response<forgotPasswordModel> response) {
                        // Retrofit gives a null body for non-2xx replies; that is reported as a
                        // failure.
                        if (response.body() == null) {
                            forgotPasswordView.apiFailure();
                            return;
                        }
                        forgotPasswordModelobj = response.body();
                        forgotPasswordView.forgotPasswordResponse(forgotPasswordModelobj);
                    }

                    @Override
                    public void onFailure(Call<forgotPasswordModel> call, Throwable t) {
                        forgotPasswordView.apiFailure();
                    }
                });
    }

    public interface ForgotPasswordView {
        void forgotPasswordResponse(forgotPasswordModel forgotPasswordModelobj);

        void apiFailure();

    }
}
