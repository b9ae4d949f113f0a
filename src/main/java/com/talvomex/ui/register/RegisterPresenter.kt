/*
 * Validates a merchant registration form one field at a time and stops at the first failure with
 * an error snackbar, then posts the fields to "merchant/create". The checks run in a fixed order,
 * so the user sees only one error at a time, and the network check runs only after every field has
 * passed. The request starts as an individual account and is switched to a company account when a
 * company name is given. Each API callback hides the loading indicator and updates the view only
 * while it is still attached.
 */
package com.talvomex.ui.register

import com.google.android.gms.maps.model.LatLng
import com.talvomex.R
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class RegisterPresenter(private var view: RegisterInterface.View) : BasePresenter(), RegisterInterface.PresenterImpl {

    override fun registerUser(firstName: String, lastName: String, dob: String, gender: String, email: String, countryCode: String, mobile: String, address: String, latLng: LatLng, company: String, businessPhone: String) {

        /* VALIDATIONS */
        if (firstName.isEmpty()) {
            view.showSnackbar(R.string.err_no_first_name, AppConstants.SnackBarType.ERROR)
            return
        } else if (lastName.isEmpty()) {
            view.showSnackbar(R.string.err_no_last_name, AppConstants.SnackBarType.ERROR)
            return
        } else if (dob.isEmpty()) {
            view.showSnackbar(R.string.err_no_dob, AppConstants.SnackBarType.ERROR)
            return
        } else if (gender.isEmpty()) {
            view.showSnackbar(R.string.err_no_gender, AppConstants.SnackBarType.ERROR)
            return
        } else if (CommonUtil.isInvalidEmail(email)) {
            view.showSnackbar(R.string.err_invalid_email, AppConstants.SnackBarType.ERROR)
            return
        } else if (mobile.length < 10) {
            view.showSnackbar(R.string.err_no_mobile_number, AppConstants.SnackBarType.ERROR)
            return
        } else if (address.isEmpty()) {
            view.showSnackbar(R.string.err_no_address, AppConstants.SnackBarType.ERROR)
            return
        } else if (!isNetworkConnected()) {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
            return
        }

        view.showLoading()
        // gender becomes 1 only for the exact string "Male"; any other non-empty value, including
        // "male", becomes 2. The map is mutable because is_individual may be overwritten below.
        val params = mutableMapOf(
                "first_name" to firstName,
                "last_name" to lastName,
                "email" to email,
                "country_code" to countryCode,
                "phone" to mobile,
                "gender" to if (gender == "Male") 1 else 2,
                "dob" to dob,
                "is_individual" to 1,
                "address" to address,
                "lat" to latLng.latitude,
                "lng" to latLng.longitude)
        // A company name makes it a company account, with the company's name and phone.
        if (company.isNotEmpty()) {
            params["is_individual"] = 0
            params["company"] = company
            // businessPhone is sent only in this branch and is not validated, so it may be empty.
            params["business_phone"] = businessPhone
        }

        model.postData("merchant/create", params, object : BaseInterface.Model.ApiListener {
            override fun onError(message: String) {
                // The listener can fire after the screen is detached; this check then skips every
                // view call, including hideLoading.
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }
            }

            // The no-argument error carries no server text, so a generic retry message is shown
            // instead.
            override fun onError() {
                if (isViewAttached()) {
                    view.hideLoading()
                    view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            }

            override fun onSuccess(response: CommonResponse) {
                if (isViewAttached()) {
                    view.hideLoading()
                    // The screen closes only when the user taps the okay action, not as soon as
                    // the request succeeds.
                    view.showMessageFromBottom(getString(R.string.register_success), false, getString(R.string.text_okay), Runnable {
                        view.closeScreen()
                    })

                }
            }
        })
    }
}
