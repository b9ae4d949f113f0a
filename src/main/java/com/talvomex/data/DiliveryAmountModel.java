/*
 * Carries one delivery charge breakdown (an id plus distance, time and their charges) parsed from
 * JSON by Gson and passed between components as a Parcelable. With no public constructor,
 * instances come only from Gson or from a Parcel.
 */
package com.talvomex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class DiliveryAmountModel implements Parcelable {

    @Expose
    @SerializedName(value = "delivery_amount_id")
    private String deliveryAmountId;
    @Expose
    @SerializedName(value = "distance")
    private double distance;
    @Expose
    @SerializedName(value = "distanceCharge")
    private double distanceCharge;
    @Expose
    @SerializedName(value = "timeCharge")
    private double timeCharge;
    @Expose
    @SerializedName(value = "time")
    private double time;


    /**
     * Reads one String then four doubles, matching writeToParcel; for example, a written (distance
     * 2.5, distanceCharge 10.0) reads back into the same fields only while both orders agree.
     */
    protected DiliveryAmountModel(Parcel in) {
        deliveryAmountId = in.readString();
        distance=in.readDouble();
        distanceCharge=in.readDouble();
        timeCharge=in.readDouble();
        time=in.readDouble();
    }

    public static final Creator<DiliveryAmountModel> CREATOR = new Creator<DiliveryAmountModel>() {
        @Override
        public DiliveryAmountModel createFromParcel(Parcel in) {
            return new DiliveryAmountModel(in);
        }

        @Override
        public DiliveryAmountModel[] newArray(int size) {
            return new DiliveryAmountModel[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format that the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deliveryAmountId);
        dest.writeDouble(distance);
        dest.writeDouble(distanceCharge);
        dest.writeDouble(timeCharge);
        dest.writeDouble(time);

    }

    public String getDeliveryAmountId() {
        return deliveryAmountId;
    }

    public double getDistance() {
        return distance;
    }

    public double getDistanceCharge() {
        return distanceCharge;
    }

    public double getTimeCharge() {
        return timeCharge;
    }

    public double getTime() {
        return time;
    }

}
