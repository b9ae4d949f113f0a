/*
 * Waits for three independent startup conditions before going on: a one-second timer, an FCM token
 * callback and a server app-version check. Each of them calls checkForAllProcesses, which returns
 * until all three flags are set. It then shows a forced or optional update prompt, or goes
 * straight to auto-login with the stored access token. A successful login saves the refreshed user
 * and opens home; a failed one clears stored data and shows login.
 */
package com.talvomex.ui.splash

import android.os.Handler
import com.talvomex.BuildConfig
import com.talvomex.R
import com.talvomex.data.AppVersionDtls
import com.talvomex.data.Dependencies
import com.talvomex.data.UserDetails
import com.talvomex.data.network.CommonResponse
import com.talvomex.fcm.FCMTokenInterface
import com.talvomex.fcm.MyFirebaseMessagingService
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BaseModel
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.CommonUtil

class SplashPresenter(private var view: SplashInterface.View) : BasePresenter(), SplashInterface.PresenterImpl, FCMTokenInterface {

    override var model: BaseModel = BaseModel()
    /**
     * Set once by the timer and never reset, so on a later init startTimer does nothing and the
     * timer condition stays met.
     */
    private var isTimerStopped: Boolean = false
    /**
     * Never reset either, so on a rerun of init a token received earlier still counts.
     */
    private var isTokenReceived: Boolean = false
    private var isAppVersionChecked: Boolean = false
    private lateinit var message: String
    private lateinit var appVersionDtls: AppVersionDtls

    override fun init() {
        isAppVersionChecked = false
        startTimer()
        if (isNetworkConnected()) {
            // Registration is done only when online, so with no network the token flag stays unset
            // until a retry.
            MyFirebaseMessagingService.setCallback(this)
            checkAppVersion()
        } else {
            // The retry action calls init again, which restarts the timer check and the version
            // request.
            view.showMessageFromBottom(getString(R.string.text_oops), getString(R.string.error_no_internet), false,
                    getString(R.string.text_retry), Runnable { init() })
        }
    }

    //Check App version
    fun checkAppVersion() {
        val params = mapOf("app_version" to 7, "app_type" to 2, "device_type" to "ANDROID")

        model.postData("user/app_version", params, object : BaseInterface.Model.ApiListener {
            override fun onError(message: String) {
                // Either error skips the timer and token waits and shows the login buttons
                // directly, with no isViewAttached check.
                view.showLoginScreen()
            }

            override fun onError() {
                view.showLoginScreen()
            }

            override fun onSuccess(response: CommonResponse) {
                if (isViewAttached()) {
                    isAppVersionChecked = true
                    // !! throws if the response carries no message. Both lateinit fields are
                    // assigned before checkForAllProcesses reads them.
                    message = response.message!!
                    appVersionDtls = response.toResponseModel(AppVersionDtls::class.java)
                    Dependencies.saveAppData(appVersionDtls)
                    checkForAllProcesses()
                }
            }
        })
    }


    override fun onTokenReceived(token: String) {
        isTokenReceived = true
        Dependencies.saveFCMToken(token)
        checkForAllProcesses()
    }

    fun checkForAllProcesses() {
        if (isTimerStopped && isTokenReceived && isAppVersionChecked) {
            // Forced update offers only the update action, so the user cannot get past the splash.
            // An optional update adds a not-now action that goes on to auto-login. Force wins when
            // both flags are 1.
            if (appVersionDtls.isForceUpdate == 1) {
                view.showMessageFromBottom(getString(R.string.text_new_update), message, false,
                        getString(R.string.text_update), Runnable {
                    view.openPlayStore(BuildConfig.APPLICATION_ID, appVersionDtls.updateLink)
                })
            } else if (appVersionDtls.isUpdateAvailable == 1) {
                view.showMessageFromBottom(getString(R.string.text_new_update), message, false,
                        getString(R.string.text_update), getString(R.string.text_not_now),
                        Runnable { view.openPlayStore(BuildConfig.APPLICATION_ID, appVersionDtls.updateLink) },
                        Runnable { checkAccessToken() }
                )
            } else {
                checkAccessToken()
            }
        }
    }

    fun checkAccessToken() {
        // With no stored token there is nothing to log in with, so stored data is cleared before
        // the login buttons appear.
        if (Dependencies.getAccessToken().isEmpty()) {
            Dependencies.clearData()
            view.showLoginScreen()
        } else {
            val params = mapOf(
                    "access_token" to Dependencies.getAccessToken(),
                    "user_type" to 2,
                    "timezone" to CommonUtil.getTimeZone(),
                    "device_type" to "ANDROID",
                    "device_token" to Dependencies.getFCMToken(),
                    "device_id" to CommonUtil.getDeviceId())

            model.postData("user/access_token_login", params, object : BaseInterface.Model.ApiListener {
                override fun onError(message: String) {
                    // Data is cleared even when the view is detached, so a rejected token is
                    // dropped either way.
                    Dependencies.clearData()
                    if (isViewAttached())
                        view.showLoginScreen()
                }

                override fun onError() {
                    Dependencies.clearData()
                    if (isViewAttached())
                        view.showLoginScreen()
                }

                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        val userDtls = response.toResponseModel(UserDetails::class.java)
                        // The token from the response replaces the stored one before the user
                        // details are saved.
                        Dependencies.saveAccessToken(userDtls.accessToken)
                        Dependencies.saveUserDetails(userDtls)
                        view.showHomeScreen()
                    }
                }
            })
        }
    }

    fun startTimer() {
        if (!isTimerStopped) {
            // The no-argument Handler uses the calling thread's Looper. Example: if the token and
            // version check both arrive at 400 ms, nothing happens until the timer fires at 1000
            // ms and its checkForAllProcesses call goes on.
            Handler().postDelayed({
                isTimerStopped = true
                checkForAllProcesses()
            }, 1000)
        }
    }

    override fun onFailure() {
    }
}
