/*
 * Contract for the schedule screen: the presenter loads entries for a date range, steps between
 * dates and updates a slot's availability, and the view receives the list to show or is asked to
 * refresh.
 */
package com.talvomex.ui.home.fragment.schedule

import com.talvomex.data.ScheduleDetails
import com.talvomex.data.SlotDetails
import com.talvomex.ui.base.BaseInterface

interface ScheduleInterface {
    interface View : BaseInterface.View {
        fun setScheduleData(listOfVisibleDates: ArrayList<ScheduleDetails>)
        fun refreshData()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun getSchedule(startDate: String, endDate: String)
        fun showSlotsForPreviousDate()
        fun showSlotsForNextDate()
        fun updateAvailability(selectedDate: String, selectedTimeSlot: String, availabilityStatus: Int, appointmentType: Int, slotAvailability: SlotDetails)
    }
}
