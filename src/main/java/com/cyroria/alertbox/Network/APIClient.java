/*
 * Lazily builds and caches three Retrofit instances in static fields, each getter creating its
 * instance on the first call and returning that same object afterwards. Two target the gateway
 * base URL through a certificate-pinned OkHttp client: getClient decodes bodies as plain strings
 * and getClientJson maps them with Gson. getClientJSONIP pairs the IP-lookup base URL with Gson
 * and OkHttp's default client. Both base URLs are read from system properties once, when the class
 * loads.
 */
package com.cyroria.alertbox.Network;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIClient {
    // A run or test may point the app at another gateway (e.g. the stand-in in stubs/) with these
    // system properties; the real addresses are the defaults.
    private static final String BASE_URL = System.getProperty("alertbox.gateway.url", "https://smsgateway.example/");
    private static final String BASE_URL_JSONIP = System.getProperty("alertbox.jsonip.url", "https://jsonip.com/");
    private static Retrofit retrofit = null;
    private static Retrofit getRetrofit = null;
    private static Retrofit jsonRetrofit = null;

    /**
     * Returns a new client on every call. The pin applies only to connections to that exact host
     * name, which fail unless the server's chain holds a key matching the hash; other hosts are
     * not checked.
     */
    private static OkHttpClient pinnedClient() {
        return new OkHttpClient.Builder()
                .certificatePinner(
                        new CertificatePinner.Builder()
                                .add("smsgateway.example",
                                        "sha256/HwD0ilC+t0mE4deVm+7TCH1Z0skTdsdhjsfA1puKhiU=").build()).build();
    }

    /**
     * Uses the scalars converter, so Call<String> endpoints receive the response body as raw text;
     * the SMS presenter takes its services from this client.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // Clients for the gateway server pin its certificate
            OkHttpClient client = pinnedClient();

            retrofit = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .baseUrl(BASE_URL)
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getClientJSONIP() {
        if (getRetrofit == null) {
            getRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(BASE_URL_JSONIP)
                    .build();
        }
        return getRetrofit;
    }

    /**
     * Gson counterpart of getClient on the same pinned host, for endpoints whose replies map to
     * model classes, such as the template calls.
     */
    public static Retrofit getClientJson() {
        if (jsonRetrofit == null) {
            jsonRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(BASE_URL)
                    .client(pinnedClient())
                    .build();
        }
        return jsonRetrofit;
    }
}
