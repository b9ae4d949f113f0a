/*
 * Holds a street address with latitude and longitude, filled by Gson from the JSON keys address,
 * lat and long, and passed between Android components as a Parcelable. The parcel constructor
 * reads the three fields in the same order that writeToParcel writes them. CREATOR is what Android
 * calls to rebuild instances from a parcel.
 */
package com.talvomex.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddressDetails() : Parcelable {

    @Expose
    @SerializedName("address")
    var address: String? = ""

    @Expose
    @SerializedName("lat")
    var latitude: Double? = 0.0

    @Expose
    @SerializedName("long")
    var longitude: Double? = 0.0

    constructor(parcel: Parcel) : this() {
        address = parcel.readString()
        // readValue returns the boxed value that writeValue stored, or null if null was written.
        // The as? cast gives null instead of throwing when another type comes back.
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longitude = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressDetails> {
        override fun createFromParcel(parcel: Parcel): AddressDetails {
            return AddressDetails(parcel)
        }

        override fun newArray(size: Int): Array<AddressDetails?> {
            return arrayOfNulls(size)
        }
    }

}
