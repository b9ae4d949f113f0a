/*
 * Screen where the user types a device verification code and submits it for the user id passed in
 * the launching intent. It reads the id, builds the presenter and forwards the button click with
 * the trimmed text. The presenter answers through the View callbacks, and showLoginScreen closes
 * this activity. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.talvomex.ui.deviceOtp

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.util.CommonUtil

class DeviceOtpActivity : BaseActivity(), DeviceOtpInterface.View, View.OnClickListener {

    lateinit var mPresenter: DeviceOtpInterface.PresenterImpl
    lateinit var userId: String

    override fun showHomeScreen() {

    }

    /**
     * Finishing returns to whichever activity lies beneath this one in the back stack.
     */
    override fun showLoginScreen() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated first, because setListeners looks its views up by id.
        setContentView(R.layout.activity_device_otp)
        setListeners()
        getIntentData()

        // The presenter is created after getIntentData, so userId is already set before any click
        // can reach verifyUser.
        mPresenter = DeviceOtpPresenter(this)
        mPresenter.onAttach()
    }

    fun setListeners() {
        findViewById<Button>(R.id.otp_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.otp_tv_resend).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    fun getIntentData() {
        if (intent.hasExtra("device_user_id")) {
            // userId is assigned only when the extra exists, so launchers must supply
            // "device_user_id"; the !! throws if that extra holds a null string.
            userId = intent.getStringExtra("device_user_id")!!
        }
    }

    override fun onClick(v: View) {

        if (v.id == com.agent.talvomex.R.id.otp_btn && CommonUtil.isFirstClick()) {
            // Trimming turns whitespace-only input such as "  " into "", which the presenter's
            // isEmpty check rejects with err_no_otp_very before any request is sent.
            val enterOtp = findViewById<TextInputEditText>(R.id.login_et_enter_otp).text.toString()
            mPresenter.verifyUser(userId, enterOtp.trim())
        }


    }
}
