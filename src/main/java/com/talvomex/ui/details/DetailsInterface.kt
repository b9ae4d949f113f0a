package com.talvomex.ui.details

import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseInterface

interface DetailsInterface {

    /**
     * Contract for a screen that shows one booking and changes its status.
     */
    interface View : BaseInterface.View {

        /**
         * Method to make changes in UI once data fetch is successful
         */
        fun refreshScreen(bookingDetails: BookingDetails)

        /**
         * Called after a status update succeeds, before the booking details are fetched again.
         */
        fun statusChanged()

    }

    interface PresenterImpl : BaseInterface.PresenterImpl {

        /**
         * Function which fetches the details of the given booking
         */
        fun getBookingDetails(bookingId : String)


        /**
         * Function which updates the status of the given booking
         */
        fun updateStatus(bookingId: String, newStatus: String)

    }
}
