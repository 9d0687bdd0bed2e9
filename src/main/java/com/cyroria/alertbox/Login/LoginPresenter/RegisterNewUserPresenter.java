/*
 * Drives new-user registration through four independent requests: a username availability check,
 * an OTP text message, the registration call and a public IP lookup, each reporting to the
 * RegisterUserView given at construction. The presenter imposes no order among them; any sequence,
 * such as fetching the IP before registering, is up to the caller. Every transport error goes to
 * apiFailure, while a reply with a non-2xx status calls no view method at all. The username, SMS
 * and registration replies are printed to standard output, and some replies are kept in fields
 * such as checkUsernameResponse and ipAddress.
 */
package com.cyroria.alertbox.Login.LoginPresenter;

import com.cyroria.alertbox.Login.LoginModel.JSONIPModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterNewUserPresenter {
    private RegisterUserView registerUserView;
    private String checkUsernameResponse;
    private JSONIPModel jsonipModel;
    private String ipAddress;

    public RegisterNewUserPresenter(RegisterUserView registerUserView) {
        this.registerUserView = registerUserView;
        jsonipModel = new JSONIPModel();
    }


    public void checkusername(String username) {
        APIClient.getClient().create(ApiInterface.class).checkUsername(username).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only a 2xx status reaches the view here; the body text is passed on
                        // unchanged, and its meaning is left to usernamecheck.
                        if (response.isSuccessful()) {
                            checkUsernameResponse = response.body().toString();
                            System.out.println("Response to check username API" + checkUsernameResponse);
                            registerUserView.usernamecheck(checkUsernameResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        registerUserView.apiFailure();
                    }
                });
    }

    public void sendOtpSms(String accountId, String password, String senderId, String to, String message, int priority) {
        APIClient.getClient().create(ApiInterface.class).sendsms(accountId, password, senderId, to, message, priority).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // The match is case-sensitive: a body "Alert queued" contains no
                            // lowercase "alert" and is reported as false, while any 2xx body
                            // containing it counts as sent.
                            if (response.body().toString().contains("alert")) {
                                System.out.println(" SendOtpSMS response" + response.body().toString());
                                registerUserView.otpSmsSuccess(true);
                            } else {
                                System.out.println("SendOtpSmS response" + response.body().toString());
                                registerUserView.otpSmsSuccess(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        registerUserView.apiFailure();
                    }
                });
    }

    public void registerNewUser(String domain, String ip, String newRegisteredUsername) {
        APIClient.getClient().create(ApiInterface.class).registerNewUser(domain, ip, newRegisteredUsername).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // The raw body goes to registrationSuccess whatever it says, so the
                            // view, not the presenter, decides whether registration worked.
                            System.out.println("Response to register API " + response.body().toString());
                            registerUserView.registrationSuccess(response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        registerUserView.apiFailure();
                    }
                });
    }

    public void getPublicIpAddress() {
        // Uses its own client, getClientJSONIP, whose reply is parsed into JSONIPModel; only the
        // "ip" value is forwarded.
        APIClient.getClientJSONIP().create(ApiInterface.class).getAPIIpAddress().enqueue(
                new Callback<JSONIPModel>() {
                    @Override
                    public void onResponse(Call<JSONIPModel> call, Response<JSONIPModel> response) {
                        if (response.isSuccessful()) {
                            // The address is stored in ipAddress before the view is told, so the
                            // field keeps the last looked-up value.
                            ipAddress = response.body().getIpAddress();
                            registerUserView.fetchIpAddress(ipAddress);
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONIPModel> call, Throwable t) {
                        registerUserView.apiFailure();
                    }
                });
    }

    public interface RegisterUserView {
        void registrationSuccess(String register);

        void usernamecheck(String response);

        void otpSmsSuccess(boolean response);

        void fetchIpAddress(String ipAddress);

        void apiFailure();
    }
}
