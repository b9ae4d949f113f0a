/*
 * Sets up process-wide state when the app starts and gives static access to it: a weak reference
 * to the application context, a lazily created preferences file with one shared editor, a chat
 * client, and a slot for the current activity. Data classes such as Dependencies reach preferences
 * through getAppContext, so onCreate must have run before they are used. Chat errors are routed to
 * showError, which only logs them.
 */
package com.talvomex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.twilio.chat.ErrorInfo;
import com.talvomex.twilio.chat.BasicChatClient;
import com.talvomex.util.Foreground;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {
    public static MyApplication instance;
    public BasicChatClient basicClient;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sharedPrefEditor;
    private static WeakReference<Context> mWeakReference;
    private  static Activity mActivity;

    /**
     * mWeakReference is set only in onCreate, so a call before that throws NullPointerException.
     */
    public static Context getAppContext() {
        return mWeakReference.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Runs before the context reference and instance are published, so code it triggers must
        // not rely on getAppContext or get yet.
        Foreground.init(this);


        mWeakReference = new WeakReference<>(this);

        instance = this;
        basicClient = new BasicChatClient(getApplicationContext());
    }

    public static MyApplication get() {
        return instance;
    }

    /**
     * Every caller gets the same Editor, so puts made by one caller and not yet committed are
     * written by the next caller's commit.
     */
    public static SharedPreferences.Editor getSharedPrefEditorRef(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        }
        if (sharedPrefEditor == null) {
            sharedPrefEditor = sharedPreferences.edit();
        }
        return sharedPrefEditor;
    }

    public static SharedPreferences getSharedPrefRef(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Holds a strong static reference, so the activity stays in memory until another one replaces
     * it.
     */
    public static void setCurrentRunningActivity(Activity activity)
    {
        mActivity=activity;
    }

    public static Activity getCurrentRunningActivity()
    {
        return mActivity;
    }



    /**
     * Both showToast overloads are empty and show nothing.
     */
    public void showToast(final String message) {}

    public void showToast(String message, int duration) {}

    public void showError(final String message, final ErrorInfo errorInfo) {
        logErrorInfo(message, errorInfo);
    }

    public void logErrorInfo(final String message, final ErrorInfo errorInfo) {
        Log.e("TwilioApplication", this.formatted(message, errorInfo));
    }

    private String formatted(String message, ErrorInfo errorInfo) {
        // For example, message "Login failed" gives "Login failed. " followed by
        // errorInfo.toString(); a null errorInfo throws NullPointerException.
        return String.format("%s. %s", message, errorInfo.toString());
    }

    public BasicChatClient getBasicClient() {
        return this.basicClient;
    }
}
