/*
 * Maps the merchant profile JSON to public fields through Gson; Dependencies saves it in
 * preferences as JSON and reads it back.
 */
package com.talvomex.data;

import com.google.gson.annotations.SerializedName;

public class UserDetails {

    /**
     * With no explicit constructor, Gson leaves a field that is absent from the JSON at its Java
     * default: null for String and Integer, 0 for int.
     */
    @SerializedName("merchant_id")
    public String merchantId;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("is_hp_or_phle")
    public int isHPorPhle;

    @SerializedName(value = "is_available")
    public int isAvailable;

    /**
     * Integer rather than int, so a missing value reads as null instead of 0 and can be told apart
     * from an explicit 0.
     */
    @SerializedName(value = "is_device_otp_verified")
    public Integer isDeviceOtpVerified;

    @SerializedName(value = "first_name")
    public String firstName;

    @SerializedName(value = "last_name")
    public String lastName;

    @SerializedName(value = "profile_pic")
    public String profilePic;

    @SerializedName(value = "dob")
    public String dob;

    @SerializedName(value = "country_code")
    public String countryCode;

    @SerializedName(value = "address")
    public String address;

    @SerializedName(value = "email")
    public String email;

    /**
     * The JSON key "phone" fills the field named mobile.
     */
    @SerializedName(value = "phone")
    public String mobile;

    @SerializedName(value = "gender")
    public int gender;

    @SerializedName(value = "language")
    public int language;

    @SerializedName(value = "map")
    public int map;

    @SerializedName(value = "is_otp_verified")
    public Integer isOtpVerified;

    @SerializedName(value = "device_user_id")
    public String deviceUserId;



    /**
     * Nested JSON objects are parsed into UpdatePriceModel instances.
     */
    @SerializedName(value = "amount_per_time")
    public UpdatePriceModel amountPerTime;

    @SerializedName(value = "amount_per_distance")
    public UpdatePriceModel amountPerDistance;

}
