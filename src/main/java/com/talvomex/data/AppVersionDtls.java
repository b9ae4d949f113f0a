/*
 * Holds the app update status returned as JSON, with the update flags stored as ints rather than
 * booleans, and lets it pass between components as a Parcelable. Dependencies stores it in
 * preferences as JSON and reads it back.
 */
package com.talvomex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppVersionDtls implements Parcelable {
    @SerializedName("is_force_update")
    private int isForceUpdate;
    @SerializedName("is_update_available")
    private int isUpdateAvailable;
    @SerializedName("update_link")
    private String updateLink;

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public int getIsUpdateAvailable() {
        return isUpdateAvailable;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (int, int, String); changing one
     * order without the other mixes up the values.
     */
    protected AppVersionDtls(Parcel in) {
        isForceUpdate = in.readInt();
        isUpdateAvailable = in.readInt();
        updateLink = in.readString();
    }

    public static final Creator<AppVersionDtls> CREATOR = new Creator<AppVersionDtls>() {
        @Override
        public AppVersionDtls createFromParcel(Parcel in) {
            return new AppVersionDtls(in);
        }

        @Override
        public AppVersionDtls[] newArray(int size) {
            return new AppVersionDtls[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(isForceUpdate);
        parcel.writeInt(isUpdateAvailable);
        parcel.writeString(updateLink);
    }
}
