/*
 * Sends the home screen's duty-status and logout requests through the inherited model and reports
 * each outcome back to the view. Both methods send nothing and never call the view when no network
 * is available. Each reply reaches the view only while isViewAttached() returns true. Success
 * triggers the matching screen change. An error with a message shows that message, and an error
 * without one shows the generic retry string.
 */
package com.talvomex.ui.home

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class HomePresenter(_view: HomeInterface.View) : BasePresenter(), HomeInterface.PresenterImpl {

    private var view: HomeInterface.View = _view


    /**
     * Example: isOnDuty true sends is_available 0 and false sends 1. The view's changeStatus runs
     * only after the server accepts the update.
     */
    override fun toggleDutyStatus(isOnDuty: Boolean) {
        if (CommonUtil.isNetworkAvailable()) {
            val map = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "merchant_id" to Dependencies.getUserDetails().merchantId,
                "is_available" to if (isOnDuty) 0 else 1
            )

            // Uses putData to merchant/update, while logout uses postData, so the two calls may
            // reach the server with different methods.
            model.putData("merchant/update", map, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        view.changeStatus()
                    }
                }

                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                override fun onError() {
                    if (isViewAttached()) {
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            }
            )
        }
    }

    /**
     * Sends the token with this device's type and id, and opens the login screen only after the
     * server confirms. On any failure only a snackbar is shown.
     */
    override fun logoutUser() {
        if (CommonUtil.isNetworkAvailable()) {
            val map = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "device_type" to "ANDROID",
                "device_id" to CommonUtil.getDeviceId()
            )

            model.postData("user/logout", map, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        view.showLoginScreen()
                    }
                }

                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                override fun onError() {
                    if (isViewAttached()) {
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            }
            )
        }
    }
}
