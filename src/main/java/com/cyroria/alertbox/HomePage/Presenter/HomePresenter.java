/*
 * Keeps the Context given at construction in a final field; no requests are sent and no other
 * behaviour is declared.
 */
package com.cyroria.alertbox.HomePage.Presenter;

import android.content.Context;

public class HomePresenter {
    private final Context mcontext;
    private final String TAG = "error for api password";
    private static final String SHARED_PREF_NAME = "Info";

    public HomePresenter(Context context) {
        this.mcontext = context;
    }


}
