/*
 * Checks profile edits, sends them to merchant/update and, on success, writes the same values into
 * the stored user details before offering the view a refresh. Picture changes are a separate step:
 * updateUserImage uploads a file and passes the returned URL to the view through setProfilePicURL.
 * updateProfile sends a picture URL only when it is non-empty. Both methods report failures as
 * error snackbars, and every callback skips view calls when isViewAttached is false.
 */
package com.talvomex.ui.home.fragment.profile

import com.google.android.gms.maps.model.LatLng
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.UploadFileResponse
import com.talvomex.data.network.CommonResponse
import com.talvomex.data.network.RetrofitUtils
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import java.io.File

class ProfilePresenter(_view: ProfileInterface.View) : BasePresenter(), ProfileInterface.PresenterImpl {

    private var view: ProfileInterface.View = _view

    /**
     * Required fields are checked in a fixed order, and only the first empty one is reported;
     * countryCode and profilePicURL may be empty. For example, an empty lastName together with an
     * empty dob shows only the last-name error. The connection is checked last, so field errors
     * appear even when offline.
     */
    override fun updateProfile(firstName: String, lastName: String, address: String, latLng: LatLng, dob: String, countryCode: String, mobile: String, gender: String, profilePicURL: String) {
        when {
            firstName.isEmpty() -> view.showSnackbar(R.string.err_no_first_name, AppConstants.SnackBarType.ERROR)
            lastName.isEmpty() -> view.showSnackbar(R.string.err_no_last_name, AppConstants.SnackBarType.ERROR)
            address.isEmpty() -> view.showSnackbar(R.string.err_no_address, AppConstants.SnackBarType.ERROR)
            dob.isEmpty() -> view.showSnackbar(R.string.err_no_dob, AppConstants.SnackBarType.ERROR)
            mobile.isEmpty() -> view.showSnackbar(R.string.err_no_mobile_number, AppConstants.SnackBarType.ERROR)
            gender.isEmpty() -> view.showSnackbar(R.string.err_no_gender, AppConstants.SnackBarType.ERROR)
            !isNetworkConnected() -> view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
            else -> {
                // Loading stays visible until a callback hides it, and that happens only while the
                // view is attached.
                view.showLoading()
                val profileHashMap = mutableMapOf<String, Any?>()
                profileHashMap["access_token"] = Dependencies.getAccessToken()
                profileHashMap["merchant_id"] = Dependencies.getUserDetails().merchantId
                profileHashMap["user_type"] = 2
                profileHashMap["first_name"] = firstName
                profileHashMap["last_name"] = lastName
                profileHashMap["country_code"] = countryCode
                profileHashMap["phone"] = mobile
                // Exactly "Male" gives 1; any other non-empty value, including "male" or "Female",
                // gives 2.
                profileHashMap["gender"] = if (gender == "Male") 1 else 2
                profileHashMap["dob"] = dob
                profileHashMap["address"] = address
                profileHashMap["is_individual"] = 1

                // An empty URL leaves the key out of the request instead of sending an empty
                // value.
                if (profilePicURL.isNotEmpty())
                    profileHashMap["profile_pic_url"] = profilePicURL

                // Coordinates are only sent when the address has changed
                if (Dependencies.getUserDetails().address != address) {
                    // The test is an exact string comparison with the stored address, so a change
                    // in case or spacing alone also sends the coordinates.
                    profileHashMap["lat"] = latLng.latitude
                    profileHashMap["lng"] = latLng.longitude
                }

                model.putData("merchant/update", profileHashMap, object : BaseInterface.Model.ApiListener {
                    override fun onSuccess(response: CommonResponse) {
                        if (isViewAttached()) {
                            val okayButtonAction = Runnable {
                                view.refreshTheViews()
                            }
                            // The stored details are filled from this method's own arguments, not
                            // from the response. Coordinates are not stored here, and gender is
                            // mapped the same way as in the request.
                            val userDetails = Dependencies.getUserDetails()
                            userDetails.firstName = firstName
                            userDetails.lastName = lastName
                            userDetails.countryCode = countryCode
                            userDetails.mobile = mobile
                            userDetails.gender = if (gender == "Male") 1 else 2
                            userDetails.dob = dob
                            userDetails.address = address
                            if (profilePicURL.isNotEmpty())
                                userDetails.profilePic = profilePicURL
                            Dependencies.saveUserDetails(userDetails)
                            view.hideLoading()
                            // The refresh is tied to the okay button's Runnable rather than run at
                            // once.
                            view.showMessageFromBottom(getString(R.string.profile_text_success), false, getString(R.string.text_okay), okayButtonAction)
                        }
                    }

                    override fun onError(message: String) {
                        if (isViewAttached()) {
                            view.hideLoading()
                            view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                        }
                    }

                    // A failure with no message falls back to the generic retry text.
                    override fun onError() {
                        if (isViewAttached()) {
                            view.hideLoading()
                            view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends the file under "files", with the token and user type 2 as text parts. Unlike
     * updateProfile, this method neither shows nor hides loading.
     */
    override fun updateUserImage(userImage: File) {
        if (isNetworkConnected()) {
            val userImagePart = RetrofitUtils.getPartBodyFromFile(userImage)
            val requestData = mapOf(
                "files" to userImagePart,
                "access_token" to RetrofitUtils.getRequestBodyFromString(Dependencies.getAccessToken()),
                "user_type" to RetrofitUtils.getRequestBodyFromInteger(2)
            )

            model.postMultipartData("upload_file", requestData, userImage, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        // The URL only goes to the view; this method does not save it to the
                        // stored details or send it to merchant/update.
                        val uploadFileResponse = response.toResponseModel(UploadFileResponse::class.java)
                        view.setProfilePicURL(uploadFileResponse.fileURL!!)
                    }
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
            // When offline, nothing is uploaded and the error is shown at once.
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
        }
    }
}
