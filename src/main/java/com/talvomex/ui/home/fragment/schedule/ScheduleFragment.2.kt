package com.talvomex.ui.home.fragment.schedule

import android.util.Log
import android.view.View
import com.agent.talvomex.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvomex.data.ScheduleDetails
import com.talvomex.data.SlotDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.customview.DialogAvailability

class ScheduleFragment : BaseFragment(), ScheduleInterface.View, View.OnClickListener, DialogAvailability.OnListItemClickListener {

    /**
     * mAdapter and mPresenter must both be set before onClick or applyFilter is called, or the
     * lateinit access throws.
     */
    private lateinit var mAdapter: ScheduleAdapter
    private lateinit var mPresenter: ScheduleInterface.PresenterImpl
    /**
     * This is the list last handed to the adapter. applyFilter replaces it with a new copy and
     * never edits it in place across calls.
     */
    private var scheduleDetails = ArrayList<ScheduleDetails>()
    /**
     * This holds the unfiltered source that every applyFilter call rebuilds from. The code here
     * only reads it.
     */
    private var scheduleDetailsOrigin = ArrayList<ScheduleDetails>()
    /**
     * This must be set before updateAvailabilityStatus runs. Otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var slotAvailabilities: SlotDetails
    /**
     * Only the next and previous buttons are handled, and any other view id does nothing. Date
     * stepping is left entirely to the presenter.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.schedule_iv_next -> {
                mPresenter.showSlotsForNextDate()
            }

            R.id.schedule_iv_previous -> {
                mPresenter.showSlotsForPreviousDate()
            }
        }

    }

    override fun updateAvailabilityStatus(selectedDate: String, selectedTimeSlot: String, availabilityStatus: Int, appointmentType: Int) {

        Log.e("slote utc", selectedTimeSlot)

        // The current slotAvailabilities goes along with the selection, so the presenter receives
        // it together with the chosen date, slot, status and type.
        mPresenter.updateAvailability(selectedDate, selectedTimeSlot, availabilityStatus, appointmentType, slotAvailabilities)

    }

    /**
     * Rebuilds the shown schedule from a deep copy of the original list. A filter value of -1 shows
     * every slot; otherwise each slot whose appointment type is not (filter value + 1) is cleared.
     */
    fun applyFilter(appliedFilterValue: Int, appliedFilterText: String) {


        // This reads the first element, so an empty scheduleDetailsOrigin throws
        // IndexOutOfBoundsException here before any filtering happens.
        Log.i("t",scheduleDetailsOrigin[0].date)

        val gson = Gson()
        // Round-tripping through JSON gives a deep copy, so nulling slots below never touches
        // scheduleDetailsOrigin. A shallow copy would share slot objects, and each later filter
        // would start from slots an earlier filter had already cleared. The TypeToken keeps the
        // element type, which erasure would drop; without it Gson would build maps instead of
        // ScheduleDetails.
        scheduleDetails = gson.fromJson(gson.toJson(scheduleDetailsOrigin), object : TypeToken<ArrayList<ScheduleDetails>>() {}.getType())

        when (appliedFilterValue) {
            -1 -> {

                // Even the unfiltered view is a fresh copy, so edits made through the adapter do
                // not reach the original list.
                mAdapter.setData(scheduleDetails)
            }
            else -> {

                // Each of the 49 half-hour fields, from slot0000 to slot2400, is checked on its
                // own. A slot field left out of this list would never be cleared by any filter.
                for (i in scheduleDetails.indices) {
                    // Slots that are already null stay null, because the safe call yields null and
                    // null never equals the wanted type. For example, a filter value of 0 keeps
                    // only slots with appointmentType 1, and a filter value of 2 keeps only type
                    // 3.
                    if (scheduleDetails[i].slotAvailability.slot0000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0000 = null
                    if (scheduleDetails[i].slotAvailability.slot0030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0030 = null
                    if (scheduleDetails[i].slotAvailability.slot0100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0100 = null
                    if (scheduleDetails[i].slotAvailability.slot0130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0130 = null
                    if (scheduleDetails[i].slotAvailability.slot0200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0200 = null
                    if (scheduleDetails[i].slotAvailability.slot0230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0230 = null
                    if (scheduleDetails[i].slotAvailability.slot0300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0300 = null
                    if (scheduleDetails[i].slotAvailability.slot0330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0330 = null
                    if (scheduleDetails[i].slotAvailability.slot0400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0400 = null
                    if (scheduleDetails[i].slotAvailability.slot0430?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0430 = null
                    if (scheduleDetails[i].slotAvailability.slot0500?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0500 = null
                    if (scheduleDetails[i].slotAvailability.slot0530?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0530 = null
                    if (scheduleDetails[i].slotAvailability.slot0600?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0600 = null
                    if (scheduleDetails[i].slotAvailability.slot0630?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0630 = null
                    if (scheduleDetails[i].slotAvailability.slot0700?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0700 = null
                    if (scheduleDetails[i].slotAvailability.slot0730?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0730 = null
                    if (scheduleDetails[i].slotAvailability.slot0800?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0800 = null
                    if (scheduleDetails[i].slotAvailability.slot0830?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0830 = null
                    if (scheduleDetails[i].slotAvailability.slot0900?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0900 = null
                    if (scheduleDetails[i].slotAvailability.slot0930?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0930 = null
                    if (scheduleDetails[i].slotAvailability.slot1000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1000 = null
                    if (scheduleDetails[i].slotAvailability.slot1030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1030 = null
                    if (scheduleDetails[i].slotAvailability.slot1100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1100 = null
                    if (scheduleDetails[i].slotAvailability.slot1130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1130 = null
                    if (scheduleDetails[i].slotAvailability.slot1200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1200 = null
                    if (scheduleDetails[i].slotAvailability.slot1230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1230 = null
                    if (scheduleDetails[i].slotAvailability.slot1300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1300 = null
                    if (scheduleDetails[i].slotAvailability.slot1330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1330 = null
                    if (scheduleDetails[i].slotAvailability.slot1400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1400 = null
                    if (scheduleDetails[i].slotAvailability.slot1430?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1430 = null
                    if (scheduleDetails[i].slotAvailability.slot1500?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1500 = null
                    if (scheduleDetails[i].slotAvailability.slot1530?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1530 = null
                    if (scheduleDetails[i].slotAvailability.slot1600?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1600 = null
                    if (scheduleDetails[i].slotAvailability.slot1630?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1630 = null
                    if (scheduleDetails[i].slotAvailability.slot1700?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1700 = null
                    if (scheduleDetails[i].slotAvailability.slot1730?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1730 = null
                    if (scheduleDetails[i].slotAvailability.slot1800?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1800 = null
                    if (scheduleDetails[i].slotAvailability.slot1830?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1830 = null
                    if (scheduleDetails[i].slotAvailability.slot1900?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1900 = null
                    if (scheduleDetails[i].slotAvailability.slot1930?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1930 = null
                    if (scheduleDetails[i].slotAvailability.slot2000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2000 = null
                    if (scheduleDetails[i].slotAvailability.slot2030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2030 = null
                    if (scheduleDetails[i].slotAvailability.slot2100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2100 = null
                    if (scheduleDetails[i].slotAvailability.slot2130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2130 = null
                    if (scheduleDetails[i].slotAvailability.slot2200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2200 = null
                    if (scheduleDetails[i].slotAvailability.slot2230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2230 = null
                    if (scheduleDetails[i].slotAvailability.slot2300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2300 = null
                    if (scheduleDetails[i].slotAvailability.slot2330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2330 = null
                    if (scheduleDetails[i].slotAvailability.slot2400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2400 = null

                }
                // The adapter is handed the new list object on every call. It does not keep the
                // one from the previous filter.
                mAdapter.setData(scheduleDetails)
            }
        }
    }



}
