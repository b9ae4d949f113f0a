/*
 * Validates an old and new password, then sends both with the stored access token and reports the
 * outcome to the view. The presenter keeps the view it was built with and uses the inherited model
 * for the request. Each callback first checks isViewAttached, so a view that has gone away is
 * never touched. On success, loading ends and a bottom message appears whose okay action closes
 * the screen. On failure, a snackbar shows either the server's message or a generic retry text.
 */
package com.talvomex.ui.changepassword

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.Utils

class ChangePasswordPresenter(_view: ChangePasswordInterface.View) : BasePresenter(),
    ChangePasswordInterface.PresenterImpl {

    private var view: ChangePasswordInterface.View = _view

    override fun updateProfile(oldPassword: String, newPassword: String) {
        // Checks run in order and stop at the first failure, so an empty old password is reported
        // even when the new one is also invalid.
        if (oldPassword.isEmpty()) {
            view.showSnackbar(R.string.err_no_old_password, AppConstants.SnackBarType.ERROR)
        } else if (!Utils.isValidPassword(newPassword)) {
            view.showSnackbar(R.string.err_no_new_password, AppConstants.SnackBarType.ERROR)
        } else {
            view.showLoading()

            val map = mutableMapOf<String, String>()
            map["access_token"] = Dependencies.getAccessToken()
            map["old_password"] = oldPassword
            map["new_password"] = newPassword
            model.putData("merchant/change_password", map,
                object : BaseInterface.Model.ApiListener {
                    override fun onSuccess(response: CommonResponse) {
                        if (isViewAttached()) {
                            val positiveAction = Runnable {
                                view.closeView()
                            }
                            view.hideLoading()
                            view.showMessageFromBottom(
                                getString(R.string.change_pass_success), false, getString(
                                    R.string.text_okay
                                ), positiveAction
                            )
                        }
                    }

                    override fun onError(message: String) {
                        if (isViewAttached()) {
                            view.hideLoading()
                            view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                        }
                    }

                    // This onError overload carries no server text, so a fixed retry message is
                    // shown instead.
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
