package com.talvomex.ui

import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.Dependencies
import com.talvomex.ui.deviceOtp.DeviceOtpActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun signInVerifiesTheDeviceThenOpensHome() {
        val login = TestSupport.launch(LoginActivity::class.java).get()
        login.findViewById<TextInputEditText>(R.id.login_et_email).setText("merchant@talvomex.example")
        login.findViewById<TextInputEditText>(R.id.login_et_password).setText("Secret@123")
        TestSupport.click(login, R.id.login_btn)
        val next = TestSupport.started(login, DeviceOtpActivity::class.java)
        val otp = backend.otpFor(next.getStringExtra("device_user_id"))

        val otpScreen = TestSupport.launch(DeviceOtpActivity::class.java, next).get()
        otpScreen.findViewById<TextInputEditText>(R.id.login_et_enter_otp).setText(otp)
        TestSupport.click(otpScreen, R.id.otp_btn)
        waitUntil { otpScreen.isFinishing }

        TestSupport.click(login, R.id.login_btn)
        TestSupport.started(login, HomeActivity::class.java)
        assertEquals("merchant-1", Dependencies.getUserDetails().merchantId)
    }
}
