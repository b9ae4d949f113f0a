/*
 * Contract between the notifications screen and its presenter: the view shows an empty state or
 * the whole list, and the presenter takes page requests and booking status changes.
 */
package com.talvomex.ui.home.fragment.notifications

import com.talvomex.data.NotificationDetails
import com.talvomex.ui.base.BaseInterface

interface NotificationsInterface {

    interface View : BaseInterface.View {
        fun showMessage()
        fun refreshListOfNotifications(listOfNotifications: ArrayList<NotificationDetails>)
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun getNotifications(isFirstStart: Boolean, totalItemCount: Int, lastVisibleItem: Int)
        fun updateStatus(bookingId: String, newStatus: String)
    }
}
