package com.talvomex.data;

import com.google.gson.annotations.SerializedName;

/**
 * A merchant's price: type 1 is per KM / Second, 2 per Miles / Minute, with its value.
 */
public class UpdatePriceModel {
    @SerializedName("type")
    public int type;

    @SerializedName("value")
    public double value;
}
