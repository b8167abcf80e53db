/*
 * Stand-in for the app's ad helper: the ad network is not rebuilt here, so showAd shows no ad.
 * It is also the app's Application class, keeping the application context for getAppContext.
 */
package com.obmevo.camera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class Pasa_N_Ac extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Would show an interstitial ad over the activity; the stand-in shows none.
     */
    public static void showAd(Activity activity) {
    }
}
