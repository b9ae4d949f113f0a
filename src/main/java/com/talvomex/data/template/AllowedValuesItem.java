/*
 * Holds one allowed option as display text (viewValue) and its value. Gson fills it from the JSON
 * keys viewValue and value, and it is passed between Android components as a Parcelable.
 */
package com.talvomex.data.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AllowedValuesItem implements Parcelable {

    @SerializedName("viewValue")
    private String viewValue;

    @SerializedName("value")
    private String value;

    /**
     * Fields are read in the order writeToParcel writes them, viewValue then value; changing one
     * order without the other swaps the two.
     */
    protected AllowedValuesItem(Parcel in) {
        viewValue = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(viewValue);
        dest.writeString(value);
    }

    public void setViewValue(String viewValue) {
        this.viewValue = viewValue;
    }

    public String getViewValue() {
        return viewValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return
                "AllowedValuesItem{" +
                        "viewValue = '" + viewValue + '\'' +
                        ",value = '" + value + '\'' +
                        "}";
    }

    /**
     * Android finds this public static final CREATOR field by name to rebuild items from a Parcel.
     */
    public static final Creator<AllowedValuesItem> CREATOR = new Creator<AllowedValuesItem>() {
        @Override
        public AllowedValuesItem createFromParcel(Parcel in) {
            return new AllowedValuesItem(in);
        }

        @Override
        public AllowedValuesItem[] newArray(int size) {
            return new AllowedValuesItem[size];
        }
    };
}
