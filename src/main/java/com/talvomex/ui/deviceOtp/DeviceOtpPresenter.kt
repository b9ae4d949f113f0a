/*
 * Verifies a device code by posting the user id and code to "/user/verify_device_otp" through the
 * base presenter's model. An empty code is rejected locally and sends no request. On success the
 * view is told to show the login screen. Both error callbacks call Dependencies.clearData() and
 * then report the failure. Every callback touches the view only while isViewAttached() holds.
 */
package com.talvomex.ui.deviceOtp

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants

class DeviceOtpPresenter(_view: DeviceOtpInterface.View) : BasePresenter(),
    DeviceOtpInterface.PresenterImpl {
    private var view: DeviceOtpInterface.View

    init {
        this.view = _view
    }

    override fun verifyUser(userId: String, otp: String) {
        // An empty code only shows a snackbar, so no loading state is started.
        if (otp.isEmpty()) {
            view.showSnackbar(R.string.err_no_otp_very, AppConstants.SnackBarType.ERROR)
        } else {
            // Loading is shown before the request is posted; only the error paths below hide it.
            view.showLoading()

            val params = mutableMapOf<String, Any>(
                "device_user_id" to userId,
                "otp" to otp
            )
            model.postData("/user/verify_device_otp", params, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        view.showLoginScreen()
                    }
                }

                override fun onError(message: String) {
                    // clearData runs outside the attachment check, so stored data is cleared even
                    // after the screen is gone.
                    Dependencies.clearData() // clear all data
                    if (isViewAttached()) {
                        view.hideLoading()
                        // A fixed "Invalid OTP" text is shown in place of the message the callback
                        // receives.
                        view.showSnackbar("Invalid OTP", AppConstants.SnackBarType.ERROR)
                    }
                }

                override fun onError() {
                    Dependencies.clearData() // clear all data
                    if (isViewAttached()) {
                        view.hideLoading()
                        // The callback without a message falls back to the generic
                        // please_try_again resource.
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })

        }
    }

}
