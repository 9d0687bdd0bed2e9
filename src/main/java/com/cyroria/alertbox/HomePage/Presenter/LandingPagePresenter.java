/*
 * Fetches an account's balance as plain text, splits it into BalanceResponseModel entries and
 * reports them to the LandingPageView given at construction. getApiBalVal only enqueues the
 * request; the result arrives later in onResponse or onFailure, which end in
 * showBalanceAndValidityToCard or apiFailure. Parsing writes into presenter fields rather than
 * locals, so after a reply responseArray, balanceArray and balanceResponseModel hold that reply's
 * pieces until the next reply overwrites them.
 */
package com.cyroria.alertbox.HomePage.Presenter;

import android.os.Build;

import com.cyroria.alertbox.HomePage.Model.BalanceResponseModel;
import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandingPagePresenter {

    private BalanceResponseModel[] balanceResponseModel;
    private String[] responseArray;
    private String[] balanceArray;
    private LandingPageView landingPageView;
    private String balance;
    private String validity;
    private String balanceResponse;

    public LandingPagePresenter(LandingPageView landingPageView) {
        this.landingPageView = landingPageView;
    }

    /**
     * The view gets the entries when the body mentions "otp", null when it does not, and a failure
     * for an error reply.
     */
    public void getApiBalVal(String username, String password) {
        APIClient.getClient().create(ApiInterface.class).BalanceCheck(username, password).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx status or a missing body goes to apiFailure; on devices below
                        // KitKat a successful reply reaches neither view method, because all of
                        // its handling sits inside the version check.
                        if (response.isSuccessful() && response.body() != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                balanceResponse = response.body().toString();
                                System.out.println("Response to Balance API is " + balanceResponse);
                                // The check ignores case, so "OTP" or "Otp" also passes, while the
                                // split below keeps the body's original casing.
                                if (balanceResponse.toLowerCase().contains("otp")) {
                                    // Entries are comma separated, each one "route-balance-validity"
                                    responseArray = balanceResponse.split(",");
                                    // String.split drops trailing empty pieces, so a body such as
                                    // "a-1-2,b-3-4," gives an array of two entries, not three.
                                    balanceResponseModel = new BalanceResponseModel[responseArray.length];

                                    for (int i = 0; i < responseArray.length; i++) {
                                        balanceArray = responseArray[i].split("-");
                                        BalanceResponseModel balanceModel = new BalanceResponseModel();
                                        // Example: the entry "OTP-500-30" splits into three parts
                                        // and sets route "OTP", balance "500" and validity "30";
                                        // an entry with fewer parts leaves the later fields unset.
                                        for (int j = 0; j < balanceArray.length; j++) {
                                            switch (j) {
                                                case 0:
                                                    balanceModel.setRoute(balanceArray[j]);
                                                    break;
                                                case 1:
                                                    // The balance part is kept as sent, without
                                                    // surrounding spaces; it may be a decimal.
                                                    balanceModel.setBalance(balanceArray[j].trim());
                                                    break;
                                                case 2:
                                                    balanceModel.setValidity(balanceArray[j]);
                                                    break;
                                                default:
                                                    // A fourth dash-separated part discards the whole
                                                    // entry, so that slot of the array ends up null and
                                                    // the view must allow null elements.
                                                    balanceModel = null;
                                                    break;
                                            }
                                        }
                                        balanceResponseModel[i] = balanceModel;
                                    }
                                    landingPageView.showBalanceAndValidityToCard(balanceResponseModel);
                                } else {
                                    // A reply without "otp" passes null instead of an empty array,
                                    // so the view tells this case apart by the null.
                                    landingPageView.showBalanceAndValidityToCard(null);
                                }
                            }
                        } else {
                            landingPageView.apiFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        landingPageView.apiFailure();
                    }
                });


    }

    /**
     * At most one of these two methods runs per request, and the pre-KitKat case above runs
     * neither.
     */
    public interface LandingPageView {
        void showBalanceAndValidityToCard(BalanceResponseModel[] balanceResponseModel);

        void apiFailure();
    }
}
