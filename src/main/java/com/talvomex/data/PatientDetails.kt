/*
 * Carries a booking's patient between Gson and Android components. The annotated fields map the
 * JSON keys, and the Parcel constructor reads back, in the same order, what writeToParcel writes.
 * The CREATOR companion serves as the static Parcelable.CREATOR field that the platform looks up.
 */
package com.talvomex.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The patient of a booking. gender 1 is male, any other value female.
 */
class PatientDetails() : Parcelable {

    @Expose
    @SerializedName("first_name")
    var firstName: String? = ""

    @Expose
    @SerializedName("last_name")
    var lastName: String? = ""

    @Expose
    @SerializedName("dob")
    var dob: String? = ""

    @Expose
    @SerializedName("gender")
    var gender: Int? = 0

    @Expose
    @SerializedName("profile_pic")
    var picUrl: String? = ""

    @Expose
    @SerializedName("address")
    var address: String? = ""

    constructor(parcel: Parcel) : this() {
        firstName = parcel.readString()
        lastName = parcel.readString()
        dob = parcel.readString()
        // gender goes through writeValue and readValue rather than writeInt, so a null gender
        // survives the round trip; the as? cast leaves null if the value read is not an Int.
        gender = parcel.readValue(Int::class.java.classLoader) as? Int
        picUrl = parcel.readString()
        address = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(dob)
        parcel.writeValue(gender)
        parcel.writeString(picUrl)
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatientDetails> {
        override fun createFromParcel(parcel: Parcel): PatientDetails {
            return PatientDetails(parcel)
        }

        override fun newArray(size: Int): Array<PatientDetails?> {
            return arrayOfNulls(size)
        }
    }
}
