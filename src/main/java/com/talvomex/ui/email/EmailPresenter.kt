/*
 * Requests a password reset link. Checks run in order: email format, then connectivity, then a
 * post to "user/forgot-password". On success a bottom message is shown, and its okay action closes
 * the screen. Failures show either the message from the callback or a generic retry text.
 * Callbacks touch the view only while it is still attached.
 */
package com.talvomex.ui.email

import com.talvomex.R
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class EmailPresenter(_view: EmailInterface.View) : BasePresenter(), EmailInterface.PresenterImpl {

    var view: EmailInterface.View

    init {
        view = _view
    }

    override fun sendResetPasswordLink(email: String) {
        // Branches are tested top to bottom, so an invalid email with no network shows only the
        // email error.
        when {
            CommonUtil.isInvalidEmail(email) -> {
                view.showSnackbar(R.string.err_invalid_email, AppConstants.SnackBarType.ERROR)
            }
            !isNetworkConnected() -> {
                view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
            }
            else -> {
                view.showLoading()
                // user_type is always sent as 2 alongside the email.
                val params = mapOf("email" to email, "user_type" to 2)
                model.postData("user/forgot-password", params, object : BaseInterface.Model.ApiListener {
                    override fun onSuccess(response: CommonResponse) {
                        if (isViewAttached()) {
                            view.hideLoading()
                            // The Runnable runs when the user taps the okay button, and only then
                            // does the screen close.
                            view.showMessageFromBottom(getString(R.string.forgot_success), false, getString(R.string.text_okay), Runnable {
                                view.closeScreen()
                            })
                        }
                    }

                    override fun onError(message: String) {
                        if (isViewAttached()) {
                            view.hideLoading()
                            // The message from the callback is shown as is.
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
    }

}
