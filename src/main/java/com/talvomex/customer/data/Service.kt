/*
 * Holds one named entry with a type code, a count and a price, read from JSON keys "name", "type",
 * "count" and "price" through Gson. It is also Parcelable, so it can travel in an Intent or
 * Bundle. The parcel constructor must read fields in the same order that writeToParcel writes
 * them, and CREATOR is how Android rebuilds instances.
 */
package com.talvomex.customer.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class Service() : Parcelable {

    /**
     * The JSON key "name" maps onto testName, so renaming the property keeps the wire format
     * intact.
     */
    @Expose
    @SerializedName(value = "name")
    var testName = ""

    @Expose
    @SerializedName(value = "type")
    var type  = 0

    @Expose
    @SerializedName(value = "count")
    var testCount = 0

    @Expose
    @SerializedName(value = "price")
    var price = 0.0

    /**
     * Reads type, count, name, then price, mirroring writeToParcel; swapping either order
     * misassigns values.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        testCount = parcel.readInt()
        testName = parcel.readString()!!
        price = parcel.readDouble()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(testCount)
        parcel.writeString(testName)
        parcel.writeDouble(price)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this creator by the field name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service {
            return Service(parcel)
        }

        override fun newArray(size: Int): Array<Service?> {
            return arrayOfNulls(size)
        }
    }


}
