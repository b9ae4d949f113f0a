// Stand-in for Firebase (FCM and Google Play services can't be had here): see README.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
