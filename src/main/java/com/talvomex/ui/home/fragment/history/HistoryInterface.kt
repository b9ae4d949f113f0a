/*
 * Joins the history view's two outcomes, a no-data message or a full list, to one presenter call
 * that carries paging data, filters and sort for every load.
 */
package com.talvomex.ui.home.fragment.history

import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseInterface

interface HistoryInterface {
    interface View : BaseInterface.View {
        fun showMessage()
        fun refreshListOfBookings(listOfBookings: ArrayList<BookingDetails>)
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun getBookings(isLoaderRequired: Boolean, isFirstStart: Boolean, totalItemCount: Int, lastVisibleItem: Int, appliedFilterValue: Int, appliedDateFilter: String, sortValue: Int)
    }
}
