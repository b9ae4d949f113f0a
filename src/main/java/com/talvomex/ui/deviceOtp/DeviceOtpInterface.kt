/*
 * Contract between the device code screen and its presenter, which verifies codes and directs
 * navigation.
 */
package com.talvomex.ui.deviceOtp

import com.talvomex.ui.base.BaseInterface

interface DeviceOtpInterface {
    interface View : BaseInterface.View {
        fun showHomeScreen()
        fun showLoginScreen()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        /*  verify otp  */
        fun verifyUser(userId: String, otp: String)
    }
}
