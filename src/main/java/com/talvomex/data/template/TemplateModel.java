/*
 * Holds one template field as Gson fills it from the booking JSON, and carries it between
 * components as a Parcelable. A screen reads the label, type, order and required flag through
 * getters and lists the choices through getAllowedValues. The user's entry is written with
 * setValue, and value is the only field with a setter. Parceling writes each field in declaration
 * order and reads it back in that order.
 */
package com.talvomex.data.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a booking's additional steps. dataType is "Text", "Date" or "Dropdown"; a
 * drop-down offers the values of its allowedValues. Gson sends the same keys back with the value.
 */
public class TemplateModel implements Parcelable {

    @SerializedName("label")
    private String label;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("dataType")
    private String dataType;

    @SerializedName("isRequired")
    private boolean isRequired;

    @SerializedName("order")
    private int order;

    @SerializedName("value")
    private String value;

    @SerializedName("allowedValues")
    private List<AllowedValuesItem> allowedValues;

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected TemplateModel(Parcel in) {
        label = in.readString();
        displayName = in.readString();
        dataType = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching the writeByte call
        // in writeToParcel.
        isRequired = in.readByte() != 0;
        order = in.readInt();
        value = in.readString();
        // When writeTypedList was given null, createTypedArrayList returns null, so a field with
        // no allowedValues stays null after parceling.
        allowedValues = in.createTypedArrayList(AllowedValuesItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(displayName);
        dest.writeString(dataType);
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeInt(order);
        dest.writeString(value);
        dest.writeTypedList(allowedValues);
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getOrder() {
        return order;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The values a drop-down offers, in the order given.
     */
    public List<String> getAllowedValues() {
        // A new list is built on each call, so callers can change it without touching
        // allowedValues; a null allowedValues gives an empty list, not null.
        List<String> values = new ArrayList<>();
        if (allowedValues != null) {
            for (AllowedValuesItem item : allowedValues) {
                values.add(item.getValue());
            }
        }
        return values;
    }

    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
