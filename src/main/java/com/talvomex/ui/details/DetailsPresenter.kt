/*
 * Loads one booking's details and changes its status through the inherited model's postData,
 * reporting results to a DetailsInterface.View. Each request shows loading and sends the access
 * token, user_type 2 and the booking id. Each callback acts only while isViewAttached() holds: it
 * hides loading and then either passes data on or shows an error snackbar. A successful status
 * update tells the view and then calls getBookingDetails again, so the screen is refreshed with
 * the new state.
 */
package com.talvomex.ui.details

import android.util.Log
import com.talvomex.R
import com.talvomex.data.BookingsResponse
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import org.json.JSONObject

class DetailsPresenter(_view: DetailsInterface.View) : BasePresenter(),
    DetailsInterface.PresenterImpl {

    private var view: DetailsInterface.View

    init {
        this.view = _view
    }

    override fun getBookingDetails(bookingId: String) {
        // When there is no network, this returns before showing loading or sending anything, so
        // the view gets no callback at all.
        if (!CommonUtil.isNetworkAvailable()) {
            return
        }

        view.showLoading()
        val params = mutableMapOf<String, Any?>(
            "access_token" to Dependencies.getAccessToken(),
            "user_type" to 2,
            "merchant_id" to Dependencies.getUserDetails().merchantId,
            "booking_id" to bookingId
        )
        // The access token is left out of the logged parameters.
        Log.d("Details : ","Param : "+JSONObject(params - "access_token"))
        // The details request also carries the merchant id of the current user.
        model.postData("booking/get", params, object : BaseInterface.Model.ApiListener {
            override fun onSuccess(response: CommonResponse) {
                // A response that arrives when isViewAttached() is false is dropped, and loading
                // is not hidden in that case.
                if (isViewAttached()) {
                    view.hideLoading()
                    val responseModel = response.toResponseModel(BookingsResponse::class.java)
                    // Only the first entry of the parsed response's data list reaches the view.
                    view.refreshScreen(responseModel.data[0])
                }
            }

            override fun onError(message: String) {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }
            }

            // This overload has no message, so the generic please_try_again text is shown instead
            // of the message that the other onError receives.
            override fun onError() {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            }
        })
    }

    /**
     * Unlike getBookingDetails, this method does not check for a network before it shows loading
     * and sends the request.
     */
    override fun updateStatus(bookingId: String, newStatus: String) {
        view.showLoading()
        val params = mutableMapOf<String, Any?>(
            "access_token" to Dependencies.getAccessToken(),
            "user_type" to 2,
            "booking_id" to bookingId,
            "status" to newStatus
        )
        model.postData("booking/update_status", params, object : BaseInterface.Model.ApiListener {
            override fun onSuccess(response: CommonResponse) {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.statusChanged()
                    // The reload goes through getBookingDetails, so with no network at that point
                    // the status change is reported but the details are not fetched again.
                    getBookingDetails(bookingId)
                }
            }

            override fun onError(message: String) {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }
            }

            override fun onError() {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            }
        })
    }
}
