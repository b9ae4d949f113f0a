/*
 * Gson model for one notification, with its event type, message, read flag and id. It also carries
 * a trimmed booking summary with the patient's name, the booking time, the booking id and the
 * status. Within this class, the nested BookingDetails and PatientDetails classes shadow the
 * package-level types of the same names.
 */
package com.talvomex.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetails {

    @Expose
    @SerializedName("booking_detail")
    var bookingDetails: BookingDetails? = null

    @Expose
    @SerializedName("event_type")
    var eventType: String? = ""

    @Expose
    @SerializedName("message")
    var message: String? = ""

    @Expose
    @SerializedName("_id")
    var bookingId: String? = ""

    /**
     * is_read arrives as an integer flag. The field initializer leaves it at 0 when the key is
     * missing from the JSON.
     */
    @Expose
    @SerializedName("is_read")
    var isRead: Int? = 0

    /**
     * Inside NotificationDetails this nested class shadows com.talvomex.data.BookingDetails, so
     * bookingDetails has this smaller shape and is not parcelable.
     */
    class BookingDetails {

        @Expose
        @SerializedName("patient")
        var patient: PatientDetails? = null

        @Expose
        @SerializedName("booking_time")
        var bookingTime: String? = ""

        @Expose
        @SerializedName("booking_id")
        var booking_id: String? = ""

        @Expose
        @SerializedName("status")
        var status: Int? = 0

    }

    class PatientDetails {

        @Expose
        @SerializedName("first_name")
        var firstName: String? = ""

        @Expose
        @SerializedName("last_name")
        var lastName: String? = ""
    }

}
