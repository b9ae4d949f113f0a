/*
 * Contract between the home booking list and its presenter: the view shows a list or an empty
 * message, the presenter loads pages and updates a status.
 */
package com.talvomex.ui.home.fragment.home

import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseInterface

interface HomeInterface {

    interface View : BaseInterface.View {
        fun refreshListOfBookings(listOfBookings: ArrayList<BookingDetails>)
        fun showMessage()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun getBookings(isLoaderRequired:Boolean,isFirstStart:Boolean,totalItemCount:Int,lastVisibleItem:Int,appliedFilterValue:Int,appliedDateFilter:String,sortValue:Int)
        fun updateStatus(bookingId: String, newStatus: String)
    }
}
