/*
 * Gson model for one availability entry; resourceId picks the available icon only when
 * is_available is 1.
 */
package com.talvomex.data

import com.google.gson.annotations.SerializedName
import com.talvomex.R

class AvailabilityDetails {

    /**
     * The default of 2 is not 1, so an entry missing this key shows the unavailable icon.
     */
    @SerializedName("is_available")
    var isAvailable: Number = 2

    @SerializedName("appointment_type")
    var appointmentType: Int = 0

    @SerializedName("utcDateTime")
    var utcDateTime: String = ""

    @SerializedName("utcDate")
    var utcDate: String = ""

    @SerializedName("utcTime")
    var utcTime: String = ""

    val resourceId: Int
        get() = if (isAvailable.toInt() == 1) R.drawable.ic_available else R.drawable.ic_unavailable
}
