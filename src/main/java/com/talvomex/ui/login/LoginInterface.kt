/*
 * Contract between the login screen and its presenter: the view submits credentials, and the
 * presenter answers with a navigation callback.
 */
package com.talvomex.ui.login

import com.talvomex.ui.base.BaseInterface

interface LoginInterface
{
    interface PresenterImpl : BaseInterface.PresenterImpl
    {
        fun loginUser(email : String, password : String)
    }

    interface View : BaseInterface.View
    {
        fun showHomeScreen()

        fun verifyDeviceOtpScreen(deviceUserId : String)
    }
}
