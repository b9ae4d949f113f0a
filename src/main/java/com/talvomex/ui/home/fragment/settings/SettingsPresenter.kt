/*
 * Sends a single setting change, either the map choice or the language, to the merchant/update
 * endpoint that profile edits also use. Each request carries only the access token, user type 2,
 * the merchant id and that one field. On success the value is written into the user details read
 * before the request and then saved. No view call is made, so success shows nothing. Failures and
 * a missing connection show error snackbars.
 */
package com.talvomex.ui.home.fragment.settings

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants

class SettingsPresenter(_view: SettingsInterface.View) : BasePresenter(), SettingsInterface.PresenterImpl {

    private var view: SettingsInterface.View = _view

    override fun updateMap(mapCode: Int) {
        if (isNetworkConnected()) {
            // The callback keeps this object, and it is the one changed and saved on success.
            val userDetails = Dependencies.getUserDetails()
            val requestData = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "merchant_id" to userDetails.merchantId,
                "map" to mapCode
            )

            model.putData("merchant/update", requestData, object : BaseInterface.Model.ApiListener {
                // This callback touches no view, so it saves even when the view is detached.
                override fun onSuccess(response: CommonResponse) {
                    // Kept in the stored details, so the next visit shows the new choice.
                    userDetails.map = mapCode
                    Dependencies.saveUserDetails(userDetails)
                }

                override fun onError(message: String) {
                    if (isViewAttached())
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }

                // A failure with no message falls back to the generic retry text; on either
                // failure the stored map choice is left unchanged.
                override fun onError() {
                    if (isViewAttached())
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            })
        } else {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
        }
    }

    /**
     * Follows the same flow as updateMap with the "language" field. The code is sent and stored as
     * given, with no range check here.
     */
    override fun updateLanguage(languageCode: Int) {
        if (isNetworkConnected()) {
            val userDetails = Dependencies.getUserDetails()
            val requestData = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "merchant_id" to userDetails.merchantId,
                "language" to languageCode
            )

            model.putData("merchant/update", requestData, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    userDetails.language = languageCode
                    Dependencies.saveUserDetails(userDetails)
                }

                override fun onError(message: String) {
                    if (isViewAttached())
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }

                override fun onError() {
                    if (isViewAttached())
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            })
        } else {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
        }
    }
}
