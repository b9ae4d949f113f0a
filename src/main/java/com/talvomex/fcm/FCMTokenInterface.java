/*
 * Answers a pending push-token request with either the token or a failure.
 */
package com.talvomex.fcm;

public interface FCMTokenInterface {
    void onTokenReceived(String fcmToken);

    void onFailure();
}
