/*
 * Sends a merchant's per-time and per-distance prices to the server and reports the outcome
 * through the view. updatePrice checks connectivity, builds a nested parameter map, shows loading
 * and calls model.putData. The listener's callbacks act only while the view is still attached. On
 * success they store the values and close the screen after a message; on failure they show an
 * error snackbar.
 */
package com.talvomex.ui.home.fragment.settings.updateprice

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants

class UpdateDateTimePresenter(_view: UpdateDateTimeInterface.View): BasePresenter()
    , UpdateDateTimeInterface.PresenterImpl{
    private var view = _view

    override fun updatePrice(
        timeType: Int,
        timeValue: Double,
        distanceType: Int,
        distanceValue: Double
    ) {

        // Returns before the loading indicator is shown, so this path needs no hideLoading call.
        if (!isNetworkConnected()) {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
            return
        }

        // Map values are typed Any so the two nested maps added below can sit beside the scalar
        // fields.
        val params = mutableMapOf<String, Any>(
            "access_token" to Dependencies.getAccessToken(),
            "user_type" to 2,
            "merchant_id" to Dependencies.getUserDetails().merchantId
        )
        params["amount_per_time"] = mapOf(
                "type" to timeType,
                "value" to timeValue
        )

        params["amount_per_distance"] = mapOf(
                "type" to distanceType,
                "value" to distanceValue
        )

        view.showLoading()
        model.putData("/merchant/update", params,
            object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    // The request can finish after the activity is destroyed and the presenter
                    // detached; this check keeps callbacks away from that view.
                    if (isViewAttached()) {
                        // setData runs before the message is shown, so the values are stored
                        // whether or not the user dismisses the message.
                        view.setData()

                        // The screen closes only when the message is dismissed, not as soon as the
                        // request succeeds.
                        val onDismissListener = Runnable{
                            view.closeView()
                        }
                        view.hideLoading()
                        view.showMessageFromBottom("Price Updated Successfully",false,getString(R.string.text_okay)
                        ,onDismissListener)
                    }
                }

                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                // This variant carries no server text, so a generic retry message is shown.
                override fun onError() {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })
    }

}
