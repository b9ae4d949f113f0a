/*
 * Holds a set of time slots as a Gson-mapped record whose JSON object keys are clock times in
 * half-hour steps, each mapped to its own nullable AvailabilityDetails field. Gson fills only the
 * fields whose keys appear in the input, so every absent time stays null and unrecognised keys are
 * ignored. Callers read a time through its field, whose name is the key with the colon removed and
 * a "slot" prefix.
 */
package com.talvomex.data

import com.google.gson.annotations.SerializedName

class SlotDetails {
    /**
     * Example: input {"00:00": {...}, "00:30": null} sets slot0000 and leaves slot0030 null, the
     * same result as if "00:30" were absent.
     */
    @SerializedName("00:00")
    var slot0000: AvailabilityDetails? = null

    @SerializedName("00:30")
    var slot0030: AvailabilityDetails? = null

    @SerializedName("01:00")
    var slot0100: AvailabilityDetails? = null

    @SerializedName("01:30")
    var slot0130: AvailabilityDetails? = null

    @SerializedName("02:00")
    var slot0200: AvailabilityDetails? = null

    @SerializedName("02:30")
    var slot0230: AvailabilityDetails? = null

    @SerializedName("03:00")
    var slot0300: AvailabilityDetails? = null

    @SerializedName("03:30")
    var slot0330: AvailabilityDetails? = null

    @SerializedName("04:00")
    var slot0400: AvailabilityDetails? = null

    @SerializedName("04:30")
    var slot0430: AvailabilityDetails? = null

    @SerializedName("05:00")
    var slot0500: AvailabilityDetails? = null

    @SerializedName("05:30")
    var slot0530: AvailabilityDetails? = null

    @SerializedName("06:00")
    var slot0600: AvailabilityDetails? = null

    @SerializedName("06:30")
    var slot0630: AvailabilityDetails? = null

    @SerializedName("07:00")
    var slot0700: AvailabilityDetails? = null

    @SerializedName("07:30")
    var slot0730: AvailabilityDetails? = null

    @SerializedName("08:00")
    var slot0800: AvailabilityDetails? = null

    @SerializedName("08:30")
    var slot0830: AvailabilityDetails? = null

    @SerializedName("09:00")
    var slot0900: AvailabilityDetails? = null

    @SerializedName("09:30")
    var slot0930: AvailabilityDetails? = null

    @SerializedName("10:00")
    var slot1000: AvailabilityDetails? = null

    @SerializedName("10:30")
    var slot1030: AvailabilityDetails? = null

    @SerializedName("11:00")
    var slot1100: AvailabilityDetails? = null

    @SerializedName("11:30")
    var slot1130: AvailabilityDetails? = null

    /**
     * Keys use the 24-hour clock, so "12:00" is midday and afternoon slots continue as "13:00"
     * rather than "01:00".
     */
    @SerializedName("12:00")
    var slot1200: AvailabilityDetails? = null

    @SerializedName("12:30")
    var slot1230: AvailabilityDetails? = null

    @SerializedName("13:00")
    var slot1300: AvailabilityDetails? = null

    @SerializedName("13:30")
    var slot1330: AvailabilityDetails? = null

    @SerializedName("14:00")
    var slot1400: AvailabilityDetails? = null

    @SerializedName("14:30")
    var slot1430: AvailabilityDetails? = null

    @SerializedName("15:00")
    var slot1500: AvailabilityDetails? = null

    @SerializedName("15:30")
    var slot1530: AvailabilityDetails? = null

    @SerializedName("16:00")
    var slot1600: AvailabilityDetails? = null

    @SerializedName("16:30")
    var slot1630: AvailabilityDetails? = null

    @SerializedName("17:00")
    var slot1700: AvailabilityDetails? = null

    @SerializedName("17:30")
    var slot1730: AvailabilityDetails? = null

    @SerializedName("18:00")
    var slot1800: AvailabilityDetails? = null

    @SerializedName("18:30")
    var slot1830: AvailabilityDetails? = null

    @SerializedName("19:00")
    var slot1900: AvailabilityDetails? = null

    @SerializedName("19:30")
    var slot1930: AvailabilityDetails? = null

    @SerializedName("20:00")
    var slot2000: AvailabilityDetails? = null

    @SerializedName("20:30")
    var slot2030: AvailabilityDetails? = null

    @SerializedName("21:00")
    var slot2100: AvailabilityDetails? = null

    @SerializedName("21:30")
    var slot2130: AvailabilityDetails? = null

    @SerializedName("22:00")
    var slot2200: AvailabilityDetails? = null

    @SerializedName("22:30")
    var slot2230: AvailabilityDetails? = null

    @SerializedName("23:00")
    var slot2300: AvailabilityDetails? = null

    @SerializedName("23:30")
    var slot2330: AvailabilityDetails? = null

    /**
     * "24:00" is a separate key from "00:00", so JSON that uses it for the end of the day lands
     * here, not in slot0000.
     */
    @SerializedName("24:00")
    var slot2400: AvailabilityDetails? = null
}
