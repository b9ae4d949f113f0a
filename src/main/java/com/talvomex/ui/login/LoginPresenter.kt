/*
 * Validates login input, posts it to the server and routes the result back to the view. The checks
 * run in order: invalid email, then empty password, then no network. The first failure shows an
 * error snackbar and stops before any request. On success the response becomes UserDetails, the
 * price settings are saved, and the user either goes home or to device OTP verification. Both
 * error callbacks clear the stored data and show a message.
 */
package com.talvomex.ui.login

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.UserDetails
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class LoginPresenter(_view: LoginInterface.View) : BasePresenter(), LoginInterface.PresenterImpl
{
    private var view: LoginInterface.View = _view

    override fun loginUser(email: String, password: String)
    {
        // Validation stops at the first failure, so an invalid email with an empty password
        // reports only the email error.
        if (CommonUtil.isInvalidEmail(email))
        {
            view.showSnackbar(R.string.err_invalid_email, AppConstants.SnackBarType.ERROR)
            return

        }
        else if (password.isEmpty())
        {
            view.showSnackbar(R.string.err_no_password, AppConstants.SnackBarType.ERROR)
            return
        }

        if (!isNetworkConnected())
        {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
            return
        }

        view.showLoading()

        // Besides the credentials, the body carries time zone, device id and push token, and
        // user_type is always 2.
        val param = mapOf(
                "email" to email,
                "password" to password,
                "user_type" to 2,
                "timezone" to CommonUtil.getTimeZone(),
                "device_type" to "ANDROID",
                "device_token" to Dependencies.getFCMToken(),
                "device_id" to CommonUtil.getDeviceId())

        model.postData("user/login", param, object : BaseInterface.Model.ApiListener
        {
            override fun  onSuccess(response: CommonResponse)
            {
                // All success handling, including saving the token and prices, runs only while the
                // view is attached; a response arriving after detach is dropped.
                if (isViewAttached())
                {
                    view.hideLoading()

                    val user = response.toResponseModel(UserDetails::class.java)

                    // Any exception while reading or converting the four price fields is printed
                    // and login continues without them.
                    try
                    {
                        Dependencies.updatePriceValues(user.amountPerTime.type.toString(), user.amountPerTime.value.toDouble().toString(), user.amountPerDistance.type.toString(), user.amountPerDistance.value.toDouble().toString())
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }

                    // Only a value above 0 saves the token and user and goes home; 0 or less skips
                    // saving and opens OTP verification with the device user id.
                    if (user.isDeviceOtpVerified > 0)
                    {
                        Dependencies.saveAccessToken(user.accessToken)
                        Dependencies.saveUserDetails(user)

                        view.showHomeScreen()
                    }
                    else
                    {
                        view.hideLoading()

                        view.verifyDeviceOtpScreen(user.deviceUserId)
                    }
                }
            }

            override fun onError(message: String)
            {
                // Clearing happens before the attachment check, so it runs even when the view is
                // gone.
                Dependencies.clearData()

                if (isViewAttached())
                {
                    view.hideLoading()

                    view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                }
            }

            override fun onError()
            {
                // Used when no server message is available; a generic retry string is shown
                // instead.
                Dependencies.clearData()

                if (isViewAttached())
                {
                    view.hideLoading()

                    view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                }
            }
        })
    }
}
