/*
 * Splash screen that spins a progress wheel while SplashPresenter runs its startup checks. It then
 * either opens home, reveals the login and signup buttons, or sends the user to the store page. In
 * onCreate the presenter is created, attached and initialised in that order, after the layout is
 * set so that its views exist. Coming back from the store with the matching request code runs init
 * again, which repeats the version check.
 */
package com.talvomex.ui.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.customview.ProgressWheel
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.login.LoginActivity
import com.talvomex.ui.register.RegisterActivity
import com.talvomex.util.AppConstants

class SplashActivity : BaseActivity(), SplashInterface.View, View.OnClickListener {

    private lateinit var mPresenter: SplashInterface.PresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        setListeners()

        // The wheel keeps spinning until showLoginScreen stops and hides it; showHomeScreen leaves
        // it running because the activity finishes.
        findViewById<ProgressWheel>(R.id.splash_pw_loading).spin()
        mPresenter = SplashPresenter(this)
        mPresenter.onAttach()
        mPresenter.init()
    }

    fun setListeners() {
        findViewById<Button>(R.id.splash_btn_login).setOnClickListener(this)
        findViewById<Button>(R.id.splash_btn_signup).setOnClickListener(this)
    }

    override fun showLoginScreen() {
        findViewById<ProgressWheel>(R.id.splash_pw_loading).stopSpinning()
        findViewById<ProgressWheel>(R.id.splash_pw_loading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.splash_ll_buttons).visibility = View.VISIBLE
    }

    override fun showHomeScreen() {
        val startAct = Intent(this, HomeActivity::class.java)
        startActivity(startAct)
        // finish takes the splash off the back stack, so Back from home does not return here.
        finish()
    }

    override fun openPlayStore(packageName: String, link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The market scheme opens the store app directly; if nothing can handle it, the start call
        // throws and the catch below retries with the web link.
        intent.data = Uri.parse("market://details?id=$packageName")
        try {
            // The request code must match the check in onActivityResult, so coming back from
            // the store restarts the checks.
            startActivityForResult(intent, AppConstants.REQUEST_CODE_PLAY_STORE)
        } catch (e: Exception) {
            // Play Store not available: fall back to the web link
            intent.data = Uri.parse(link)
            // A second failure is ignored and the splash stays as it is.
            try {
                startActivityForResult(intent, AppConstants.REQUEST_CODE_PLAY_STORE)
            } catch (ignored: Exception) {
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstants.REQUEST_CODE_PLAY_STORE)
            mPresenter.init()
    }

    override fun onClick(v: View?) {
        // The ids are compared against com.agent.talvomex.R, a different R class from the one used
        // in setListeners. Login and signup open on top of the splash, which stays in the stack.
        if (v?.id == com.agent.talvomex.R.id.splash_btn_login)
            startActivity(Intent(this, LoginActivity::class.java))
        else if (v?.id == com.agent.talvomex.R.id.splash_btn_signup)
            startActivity(Intent(this, RegisterActivity::class.java))
    }
}
