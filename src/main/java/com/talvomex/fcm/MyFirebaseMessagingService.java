/*
 * Handles push-token and message events from Firebase Cloud Messaging. A caller asks for the
 * device token with setCallback or retry, and the static fcmTokenCallback holds that single
 * waiter. The waiter is answered by the instance-id lookup or onNewToken, or by a 20-second
 * timeout on handlerOs that reports failure; whichever comes first clears it. Incoming messages
 * are forwarded as a local broadcast while the app is in the foreground. Otherwise booking message
 * types raise a system notification, and two of them also update a booking in an open HomeFragment
 * or HistoryFragment.
 */
package com.talvomex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvomex.R;
import com.talvomex.data.Dependencies;
import com.talvomex.ui.home.fragment.history.HistoryFragment;
import com.talvomex.ui.home.fragment.home.HomeFragment;
import com.talvomex.ui.splash.SplashActivity;
import com.talvomex.util.AppConstants;
import com.talvomex.util.Foreground;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getName();
    /**
     * Only one caller waits at a time: a new setCallback replaces any earlier callback, and every
     * delivery path resets this to null so the caller is answered once.
     */
    public static FCMTokenInterface fcmTokenCallback;
    private static final int FCM_CALL_TIMEOUT = 20000; //20 seconds
    /**
     * Static and shared by all requests, so clearHandler removes every pending timeout, not just
     * the latest one.
     */
    private static Handler handlerOs = new Handler();
    private final String DEFAULT_CHANNEL_ID = "default";
    private NotificationManager notificationManager;


    /**
     * The timeout is armed before the token lookup starts, so a lookup that answers at once still
     * finds the timeout and clears it.
     */
    public static void setCallback(FCMTokenInterface callback) {
        fcmTokenCallback = callback;
        startHandler();
        initFCM();
    }

    private static void initFCM() {
        // Only a success listener is attached; if the lookup fails, the caller hears onFailure
        // from the timeout instead.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();
                    // The null check stops a second delivery when onNewToken or the timeout has
                    // already answered this caller.
                    if (fcmTokenCallback != null) {
                        fcmTokenCallback.onTokenReceived(newToken);
                        fcmTokenCallback = null;
                        clearHandler();
                    }
                });
    }


    private static void startHandler() {
        // If no token arrives within FCM_CALL_TIMEOUT (20000 ms), the waiting caller gets
        // onFailure. An earlier request's timeout is dropped, so it can't end this one early.
        clearHandler();
        handlerOs.postDelayed(() -> {
            if (fcmTokenCallback != null) {
                fcmTokenCallback.onFailure();
                fcmTokenCallback = null;
            }
        }, FCM_CALL_TIMEOUT);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A token refresh also answers a waiting caller, so whichever of this and the instance-id
        // lookup arrives first wins.
        if (fcmTokenCallback != null) {
            fcmTokenCallback.onTokenReceived(token);
            fcmTokenCallback = null;
            clearHandler();
        }
    }

    private static void clearHandler() {
        handlerOs.removeCallbacksAndMessages(null);
    }

    /**
     * Starts a fresh request exactly as setCallback does, including a new 20-second timeout.
     */
    public static void retry(FCMTokenInterface callback) {
        setCallback(callback);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e(TAG, getString(R.string.log_fcm_message_id) + remoteMessage.getMessageId());
        Log.e(TAG, getString(R.string.log_fcm_data) + remoteMessage.getData());

        // In the foreground every data entry is copied as a string extra into a local
        // "notification_received" broadcast, and no system notification is shown; the return keeps
        // the type handling below from running.
        if (Foreground.get(getApplication()).isForeground()) {
            Bundle bundle = new Bundle();
            for (String key : remoteMessage.getData().keySet()) {
                bundle.putString(key, remoteMessage.getData().get(key));
            }
            Intent intent = new Intent("notification_received");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }

        // Background handling branches on the "type" value. The two new-booking types only store
        // "1" via Dependencies.saveNotification and notify, and types not listed here are ignored.
        if (remoteMessage.getData().get("type").equals(AppConstants.BOOKING_EVENTS.NEW_BOOKING_REQUEST.toString()) || remoteMessage.getData().get("type").equals(AppConstants.BOOKING_EVENTS.NEW_CUSTOM_BOOKING_REQUEST.toString())) {
            Dependencies.saveNotification("1");
            showNotification(remoteMessage.getData());
        } else if (remoteMessage.getData().get("type").equals("BOOKING_RED_FLAG")) {
            Dependencies.saveNotification("1");
            showNotification(remoteMessage.getData());
            try {
                // The "booking" entry is a JSON string whose booking_id is read; if it is absent
                // or not valid JSON, the exception is caught and only the notification is shown.
                JSONObject bookingObject = new JSONObject(remoteMessage.getData().get("booking"));
                String bookingId = bookingObject.getString("booking_id");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Firebase calls onMessageReceived off the main thread, so the fragment update is
                // posted to the main looper. HomeFragment's instance is preferred, and
                // HistoryFragment's is used only when HomeFragment's is null.
                mainHandler.post(() -> {
                    if (HomeFragment.insatance != null) {
                        HomeFragment.insatance.updateAdapter(bookingId, 1);
                    } else if (HistoryFragment.insatance != null) {
                        HistoryFragment.insatance.updateAdapter(bookingId, 1);
                    }
                });

            } catch (Exception e) {
                // malformed booking payload is ignored
            }
        } else if (remoteMessage.getData().get("type").equals("BOOKING_ALERT_3_DAYS")) {
            Dependencies.saveNotification("1");
            showNotification(remoteMessage.getData());
            try {
                JSONObject bookingObject = new JSONObject(remoteMessage.getData().get("booking"));
                String bookingId = bookingObject.getString("booking_id");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (HomeFragment.insatance != null) {
                        // Same path as the red-flag case, but updateAdapter gets -1 instead of 1
                        // as its second argument.
                        HomeFragment.insatance.updateAdapter(bookingId, -1);
                    } else if (HistoryFragment.insatance != null) {
                        HistoryFragment.insatance.updateAdapter(bookingId, -1);
                    }
                });

            } catch (Exception e) {
                // malformed booking payload is ignored
            }
        }
    }

    /**
     * Builds and posts one notification whose expanded text is the "message" entry and whose tap
     * opens SplashActivity.
     */
    public void showNotification(Map<String, String> messageBody) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist from Android 8.0 (API 26), where a notification needs one to
        // be shown. Creating a channel with an existing id adds no second channel, so repeating
        // this per message is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Latest Updates");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }

        // The collapsed text is always "New Order request is received." whatever the message type;
        // only the expanded BigTextStyle shows the message.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("message")))
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText("New Order request is received.").setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        notificationBuilder.setChannelId(DEFAULT_CHANNEL_ID);
        // The fixed id 0 makes each new notification replace the one still showing instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


}
