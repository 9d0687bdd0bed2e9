/*
 * Sends text-to-voice upload requests over Retrofit and routes each outcome back to a view. A
 * non-null body goes to the language-specific response method. A null body or a transport failure
 * goes to apiFailure. Both requests are asynchronous, so the view learns the result only through
 * these callbacks.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.TextToVoice.Presenter;

import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextToVoicePresenter {
    /**
     * Callbacks the presenter drives; for each request, exactly one of the three is invoked once
     * the call completes.
     */
    public interface TextToVoiceView{
        void textToVoiceHindiResponse(String response);
        void textToVoiceEnglishResponse(String response);
        void apiFailure();
    }
    public TextToVoiceView textToVoiceView;

    public TextToVoicePresenter(TextToVoiceView textToVoiceView) {
        this.textToVoiceView = textToVoiceView;
    }
    public void texttoVoiceHindi(String username, String apiPassword, int language, String content, String filename){
        // A fresh service proxy is built for every request from the shared client, so the
        // presenter keeps no network state between calls.
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.textToVoiceHindi(username, apiPassword, language, content, filename).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error response has a null body and reaches apiFailure, as transport failures do.
                if (response.body() == null) { textToVoiceView.apiFailure(); return; }
                // The body is passed on as the raw server text; the view decides success by
                // looking for a keyword in it.
                textToVoiceView.textToVoiceHindiResponse(response.body().toString());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                textToVoiceView.apiFailure();
            }
        });
    }

    public void textToVoiceEnglish(String username, String apiPassword, int language, String content, String filename){
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.textToVoiceEnglish(username, apiPassword, language, content, filename).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) { textToVoiceView.apiFailure(); return; }
                textToVoiceView.textToVoiceEnglishResponse(response.body().toString());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                textToVoiceView.apiFailure();
            }
        });
    }
}
