/*
 * Sends the login request and a separate API-password request, and passes each reply, lowercased,
 * to the userView given at construction. userLogin first copies the credentials into the
 * presenter's User and then calls isLoginSuccess, which reports through handlingLoginResponse or
 * apiFailure. getApiPassword always answers through savingApiPassword, with null standing for any
 * failure. Replies are kept in the fields api_response and apiresponse, so each holds the last
 * value received.
 */
package com.cyroria.alertbox.Login.LoginPresenter;

import android.os.Build;
import android.util.Log;

import com.cyroria.alertbox.Login.LoginModel.User;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {
    /**
     * Created once per presenter and overwritten by every userLogin call, so it holds only the
     * most recent credentials.
     */
    private final User user;
    private final userView userview;
    private final String TAG = "Response for : ";
    private String apiresponse = null;
    private String apipassword = null;
    private String api_response;

    public LoginPresenter(userView userview) {
        this.user = new User();
        this.userview = userview;
    }


    public void userLogin(String username, String password) {
        user.setUsername(username);
        user.setPassword(password);
        isLoginSuccess(username, password);
    }

    private void isLoginSuccess(String username, String password) {
        APIClient.getClient().create(ApiInterface.class).getResult(username, password).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // isSuccessful means a 2xx status; anything else, or a 2xx reply with no
                        // body, is reported as apiFailure.
                        if (response.isSuccessful() && response.body() != null) {
                            // Below KitKat api_response is not assigned, so the view receives
                            // whatever the field last held, which is null before any earlier
                            // reply.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                api_response = response.body().toLowerCase();
                            }
                            Log.d(TAG, "The response received " + api_response);
                            userview.handlingLoginResponse(api_response);
                        } else {
                            userview.apiFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        userview.apiFailure();

                    }
                });

    }

    public void getApiPassword(String username, String password) {
        APIClient.getClient().create(ApiInterface.class).getapiPassword(username, password, 1).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An error reply has no body and reaches the view as a failure does, with
                        // null; otherwise the view receives the lowercased body.
                        if (response.body() == null) {
                            userview.savingApiPassword(null);
                            return;
                        }
                        apiresponse = response.body().toString().toLowerCase();
                        userview.savingApiPassword(apiresponse);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        userview.savingApiPassword(null);
                    }
                }
        );
    }

    /**
     * Of these methods, the presenter calls handlingLoginResponse, savingApiPassword and
     * apiFailure.
     */
    public interface userView {

        void showProgressBar();

        void hideProgressBar();

        void handlingLoginResponse(String response);

        void savingApiPassword(String apiPassword);

        void apiFailure();

    }

}
