/*
 * Login screen that trims the email and password fields and hands them to the presenter. The
 * presenter validates them, calls the server and answers with one of two navigation callbacks. The
 * home route clears the task and finishes this activity, so back cannot return to login. The OTP
 * route opens the verification screen on top and keeps this one. The presenter is attached in
 * onCreate and detached in onDestroy.
 */
package com.talvomex.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.deviceOtp.DeviceOtpActivity
import com.talvomex.ui.email.EmailActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.util.CommonUtil

class LoginActivity : BaseActivity(), LoginInterface.View, View.OnClickListener
{
    private var doubleBackToExitPressedOnce = false

    lateinit var mPresenter: LoginInterface.PresenterImpl

    private val BACK_PRESS_TIME_IN_MS = 2000

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setListeners()

        mPresenter = LoginPresenter(this)

        mPresenter.onAttach()
    }

    fun setListeners()
    {
        findViewById<Button>(R.id.login_btn).setOnClickListener(this)

        findViewById<AppCompatTextView>(R.id.login_tv_forgot).setOnClickListener(this)
    }

    override fun onDestroy()
    {
        super.onDestroy()

        mPresenter.onDetach()
    }

    override fun showHomeScreen()
    {
        // CLEAR_TASK with NEW_TASK drops every activity in the current task before HomeActivity
        // starts.
        startActivity(Intent(this@LoginActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        finish()
    }

    override fun verifyDeviceOtpScreen(deviceUserId: String)
    {
        // The receiving activity must read the id under this extra key; this screen stays on the
        // back stack.
        startActivity(Intent(this@LoginActivity, DeviceOtpActivity::class.java).putExtra("device_user_id", deviceUserId))
    }

    override fun onClick(view: View)
    {
        when (view.id)
        {
            R.id.login_btn ->
            {
                val email: String = findViewById<TextInputEditText>(R.id.login_et_email).text.toString().trim()

                // Trimming also removes leading and trailing spaces from the password before
                // validation and sending.
                val password: String = findViewById<TextInputEditText>(R.id.login_et_password).text.toString().trim()

                mPresenter.loginUser(email, password)
            }

            R.id.login_tv_forgot ->
            {
                // CommonUtil.isFirstClick gates the navigation.
                if (CommonUtil.isFirstClick())
                {
                    startActivity(Intent(this@LoginActivity, EmailActivity::class.java))
                }
            }
        }
    }
}
