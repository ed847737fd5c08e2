/*
 * Reads the auto_name flag from the default shared preferences once at application startup and
 * keeps it in a static field that other code can read.
 */
package com.alpha.playnow;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class App extends Application {
    public static boolean auto_name = true;
    public static final String AD_UNIT_ID="YOUR_AD_UNIT_ID";

    public void onCreate() {
        super.onCreate();
        loadSettings();
        Log.i("App", "onCreate App");
    }
    public  void loadSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the key has never been saved.
        auto_name = settings.getBoolean("auto_name", true);
    }
    public void onTerminate() {
        super.onTerminate();
    }
}
