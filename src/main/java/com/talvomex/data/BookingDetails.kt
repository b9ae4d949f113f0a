/*
 * Models one booking as received from the server through Gson, with patient, address, delivery
 * amount and custom template sub-objects, and lets it travel between Android components as a
 * Parcelable. The parcel constructor and writeToParcel form a pair. A Parcel carries no field
 * names, so each value is read back purely by position, in exactly the order it was written. Any
 * field added to one method must be added at the same position in the other. CREATOR is what
 * Android calls to rebuild a BookingDetails, or an array of them, from a parcel.
 */
package com.talvomex.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talvomex.customer.data.Service
import com.talvomex.customer.data.Test
import com.talvomex.data.template.TemplateModel
import java.util.ArrayList

class BookingDetails() : Parcelable {

    @Expose
    @SerializedName("service_array")
    var services: ArrayList<Service>? = null

    @Expose
    @SerializedName("test_array")
    var tests: ArrayList<Test>? = null

    @Expose
    @SerializedName("_id")
    var bookingId: String? = ""

    @Expose
    @SerializedName("booking_time")
    var bookingTime: String? = ""

    @Expose
    @SerializedName("insurance_company_name")
    var companyName: String? = ""

    @Expose
    @SerializedName("insurance_policy_no")
    var policyNo: String? = ""

    @Expose
    @SerializedName("booking_type")
    var bookingType: Int? = 0

    @Expose
    @SerializedName("total_amount")
    var totalAmount: Double? = 0.0

    @Expose
    @SerializedName("status")
    var status: Int? = 0

    @Expose
    @SerializedName("flag_status")
    var flagStatus: Int? = 0

    @Expose
    @SerializedName("is_additional_step")
    var isAdditionalStep: Int? = 0

    @Expose
    @SerializedName("patient_details")
    var patientDetails: PatientDetails? = null

    @Expose
    @SerializedName("address_detail")
    var addressDetail: AddressDetails? = null

    @Expose
    @SerializedName("twilio_tokan_merchant")
    var twilioToken: String? = null

    @Expose
    @SerializedName("booking_code")
    var bookingCode: String? = null

    @Expose
    @SerializedName("delivery_amount")
    var delivery: DiliveryAmountModel? = null

    @Expose
    @SerializedName("additional_custom_template")
    var templates: ArrayList<TemplateModel>? = null

    @Expose
    @SerializedName("tracking_link")
    var trackingLink: String? = null

    constructor(parcel: Parcel) : this() {
        bookingId = parcel.readString()
        bookingTime = parcel.readString()
        companyName = parcel.readString()
        policyNo = parcel.readString()
        // readValue restores the type tag written by writeValue, so a null bookingType comes back
        // as null. The as? cast gives null instead of throwing if another type is read.
        bookingType = parcel.readValue(Int::class.java.classLoader) as? Int
        totalAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        flagStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        // Nested parcelables are read with their own class's loader so the parcel can locate their
        // CREATOR. writeParcelable stores the class name ahead of the data.
        patientDetails = parcel.readParcelable(PatientDetails::class.java.classLoader)
        addressDetail = parcel.readParcelable(AddressDetails::class.java.classLoader)
        twilioToken = parcel.readString()
        bookingCode = parcel.readString()
        delivery = parcel.readParcelable(DiliveryAmountModel::class.java.classLoader)
        // Pairs with writeTypedList below, and both rely on TemplateModel.CREATOR. A null list is
        // written as a marker that reads back as null.
        templates = parcel.createTypedArrayList(TemplateModel.CREATOR)
        // isAdditionalStep and trackingLink sit after templates in the parcel rather than in
        // declaration order, so they must stay last in both methods.
        isAdditionalStep = parcel.readValue(Int::class.java.classLoader) as? Int
        trackingLink = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookingId)
        parcel.writeString(bookingTime)
        parcel.writeString(companyName)
        parcel.writeString(policyNo)
        parcel.writeValue(bookingType)
        parcel.writeValue(totalAmount)
        parcel.writeValue(status)
        parcel.writeValue(flagStatus)
        parcel.writeParcelable(patientDetails, flags)
        parcel.writeParcelable(addressDetail, flags)
        parcel.writeString(twilioToken)
        parcel.writeString(bookingCode)
        parcel.writeParcelable(delivery, flags)
        parcel.writeTypedList(templates)
        parcel.writeValue(isAdditionalStep)
        parcel.writeString(trackingLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingDetails> {
        override fun createFromParcel(parcel: Parcel): BookingDetails {
            return BookingDetails(parcel)
        }

        override fun newArray(size: Int): Array<BookingDetails?> {
            return arrayOfNulls(size)
        }
    }

}
