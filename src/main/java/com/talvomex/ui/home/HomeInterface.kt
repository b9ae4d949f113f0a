/*
 * Home screen contract: the view flips duty status or shows login; the presenter requests both
 * changes.
 */
package com.talvomex.ui.home

import com.talvomex.ui.base.BaseInterface

interface HomeInterface {

    interface View : BaseInterface.View {

        fun changeStatus()
        fun showLoginScreen()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {

        fun toggleDutyStatus(isOnDuty: Boolean)
        fun logoutUser()
    }
}
