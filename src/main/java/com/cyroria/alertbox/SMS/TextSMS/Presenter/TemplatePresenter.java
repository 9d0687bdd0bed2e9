/*
 * Fetches and creates message templates through the Gson-backed gateway client and reports results
 * to a TemplateView. A fetch reply is sorted by its status string: "success" sends the template
 * array to the view as a list, "failed" sends the description, a null body goes to apiFailure, and
 * any other status produces no callback. Creating a template passes the reply's status and
 * description straight through.
 */
package com.cyroria.alertbox.SMS.TextSMS.Presenter;

import com.cyroria.alertbox.Network.APIClient;
import com.cyroria.alertbox.Network.ApiInterface;
import com.cyroria.alertbox.SMS.TextSMS.Model.AddTemplateResponseModel;
import com.cyroria.alertbox.SMS.TextSMS.Model.TemplateList;
import com.cyroria.alertbox.SMS.TextSMS.Model.TemplateResponseModel;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplatePresenter {
    private TemplateView templateView;
    private ArrayList<TemplateList> templateLists;
    private TemplateResponseModel templateResponseModel;
    private AddTemplateResponseModel addTemplateResponseModel;
    public TemplatePresenter(TemplateView templateView) {
        this.templateView = templateView;
    }

    public interface  TemplateView{
        void listOfTemplates(ArrayList<TemplateList> templateLists);
        void templateFailedFetch(String message);
        void templateCreatedResponse(String status, String des);
        void apiFailure();
    }
    public void obtainTemplates(String userName,String api_pass){
    APIClient.getClientJson().create(ApiInterface.class).fetchTemplates(userName,api_pass).enqueue(new Callback<TemplateResponseModel>() {
        @Override
        public void onResponse(Call<TemplateResponseModel> call, Response<TemplateResponseModel> response) {
            System.out.println(" Response for template fetch" + String.valueOf(response.body()));
            templateResponseModel = response.body();
            // Retrofit leaves body() null for non-2xx replies, so those are reported as API
            // failures here before the status is read.
            if (templateResponseModel == null) { templateView.apiFailure(); return; }
            // The comparison ignores case, so "SUCCESS" takes this branch too.
            if(response.body().getStatus().equalsIgnoreCase("success")) {
                // Arrays.asList only wraps the array in a fixed-size list; copying into an
                // ArrayList gives the view a list it can grow or shrink.
                templateLists = new ArrayList<>(Arrays.asList(templateResponseModel.getTemplateList()));
                System.out.println("THE response for JSON array" + String.valueOf(templateLists));
                templateView.listOfTemplates(templateLists);
            }else if(response.body().getStatus().equalsIgnoreCase("failed")){
                templateView.templateFailedFetch(templateResponseModel.getDescription());
            }
        }

        @Override
        public void onFailure(Call<TemplateResponseModel> call, Throwable t) {
            templateView.apiFailure();

        }
    });
    }
    public void addTemplate(String name,String api_pass,String templateName,String content){
        APIClient.getClientJson().create(ApiInterface.class).createNewTemplate(name,api_pass,templateName,content).enqueue(new Callback<AddTemplateResponseModel>() {
            @Override
            public void onResponse(Call<AddTemplateResponseModel> call, Response<AddTemplateResponseModel> response) {
               // A null body, which includes every non-2xx reply, is an API failure. Otherwise the
               // status text is passed on unchecked, leaving success or failure for the view to
               // judge.
               if (response.body() == null) { templateView.apiFailure(); return; }
               templateView.templateCreatedResponse(response.body().getStatus(),response.body().getDescription());
            }

            @Override
            public void onFailure(Call<AddTemplateResponseModel> call, Throwable t) {
            templateView.apiFailure();
            }
        });
    }
}
