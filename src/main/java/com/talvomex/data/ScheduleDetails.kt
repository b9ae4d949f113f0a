/*
 * Pairs a date with its slot details; slotAvailability is lateinit, so reading it while unset
 * throws.
 */
package com.talvomex.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScheduleDetails {

    @Expose
    @SerializedName("date")
    var date: String = ""

    @Expose
    @SerializedName("slot_availability")
    lateinit var slotAvailability: SlotDetails
}
