/*
 * Drives the account screens end to end against the backend that TestSupport starts. Before each
 * test, reset() clears the backend, prefs and static state. The test then launches an activity,
 * types into its fields and taps with the spaced-out click. Results are awaited by running the
 * main looper until a screen starts, a snackbar or sheet shows, or the backend's JSON records the
 * change. Data the app stores is checked through Dependencies, and data the server stores is
 * checked through backend.merchant and backend.state.
 */
package com.talvomex.jobs

import android.content.Intent
import android.view.View
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.started
import com.talvomex.TestSupport.type
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.Dependencies
import com.talvomex.ui.deviceOtp.DeviceOtpActivity
import com.talvomex.ui.email.EmailActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.login.LoginActivity
import com.talvomex.ui.register.RegisterActivity
import com.talvomex.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1-5 and the logout of job 8: start, sign in, device OTP, forgot password, sign up, logout. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * This runs before every test so that no token, user details, tap time or backend change
     * carries over from an earlier test.
     */
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Returns the login screen right after the tap, not after the reply. Callers then wait for a
     * snackbar or a started screen, and the request answers while they wait.
     */
    private fun signInScreen(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        type(login, R.id.login_et_email, email)
        type(login, R.id.login_et_password, password)
        click(login, R.id.login_btn)
        return login
    }

    @Test
    fun startShowsTheLoginButtonsOrHomeForAStoredToken() {
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.findViewById<View>(R.id.splash_ll_buttons).visibility == View.VISIBLE }
        // The splash has stored a push token by the time its buttons show.
        assertFalse(Dependencies.getFCMToken().isEmpty())
        click(splash, R.id.splash_btn_signup)
        started(splash, RegisterActivity::class.java)

        // A stored token on its own is enough: the splash loads the seed merchant's details from
        // the backend and then opens home.
        Dependencies.saveAccessToken("seed-session-token")
        started(launch(SplashActivity::class.java).get(), HomeActivity::class.java)
        assertEquals("merchant-1", Dependencies.getUserDetails().merchantId)
    }

    @Test
    fun startWithADeadTokenClearsItAndShowsTheLoginButtons() {
        // The backend refuses this token, so the splash clears the stored one to an empty string
        // and falls back to the login buttons.
        Dependencies.saveAccessToken("ended-token")
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.findViewById<View>(R.id.splash_ll_buttons).visibility == View.VISIBLE }
        assertEquals("", Dependencies.getAccessToken())
    }

    @Test
    fun aForcedUpdateOffersOnlyTheStoreAndAnOptionalOneAlsoNotNow() {
        // The app_version object lives in the backend's state, so changing it here changes what
        // the next splash reads.
        val versions = backend.state().getAsJsonObject("app_version")
        // Raising only latest gives an update sheet that can be put off.
        versions.addProperty("latest", 9)
        launch(SplashActivity::class.java)
        val optional = TestSupport.dialogWith("Not now")
        assertTrue(TestSupport.texts(optional.window!!.decorView).contains("Update"))
        // The sheet is dismissed so that dialogWith, which only takes dialogs still showing,
        // cannot return this sheet when looking for the forced one, which also contains "Update".
        optional.dismiss()
        // Setting min_supported as well makes the update forced, so the sheet has no "Not now".
        versions.addProperty("min_supported", 8)
        val splash = launch(SplashActivity::class.java).get()
        val forced = TestSupport.dialogWith("Update")
        assertFalse(TestSupport.texts(forced.window!!.decorView).contains("Not now"))
        // The positive button opens the store page for the package name checked in
        // AppResourcesTest.
        click(forced, R.id.bottom_dialog_btn_positive)
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.agent.talvomex", store.dataString)
    }

    @Test
    fun signInVerifiesTheDeviceThenOpensHome() {
        val login = signInScreen("merchant@talvomex.example", "Secret@123")
        val next = started(login, DeviceOtpActivity::class.java)
        val otpScreen = launch(DeviceOtpActivity::class.java, next).get()
        // The correct code is read from the backend for the device_user_id extra that the login
        // screen passed on.
        type(otpScreen, R.id.login_et_enter_otp, backend.otpFor(next.getStringExtra("device_user_id")))
        click(otpScreen, R.id.otp_btn)
        waitUntil { otpScreen.isFinishing }

        // A second tap on the same login screen, with the device now verified, stores the token
        // and user details and opens home.
        click(login, R.id.login_btn)
        started(login, HomeActivity::class.java)
        assertEquals("merchant-1", Dependencies.getUserDetails().merchantId)
        assertFalse(Dependencies.getAccessToken().isEmpty())
    }

    @Test
    fun signInShowsWhatIsWrong() {
        // Each case uses a fresh login screen. A malformed e-mail and an empty password are caught
        // before any request, while a wrong password gets the backend's refusal message.
        assertEquals("Please enter a valid e-mail address.", TestSupport.snackbar(signInScreen("merchant@", "Secret@123")))
        assertEquals("Please enter your password.", TestSupport.snackbar(signInScreen("merchant@talvomex.example", "")))
        assertEquals("Invalid e-mail or password", TestSupport.snackbar(signInScreen("merchant@talvomex.example", "wrong")))
    }

    @Test
    fun deviceOtpRefusesAnEmptyOrWrongCode() {
        val next = started(signInScreen("merchant@talvomex.example", "Secret@123"), DeviceOtpActivity::class.java)
        val otpScreen = launch(DeviceOtpActivity::class.java, next).get()
        // An empty code is refused locally with no request sent.
        click(otpScreen, R.id.otp_btn)
        assertEquals("Please enter the OTP.", TestSupport.snackbar(otpScreen))
        val right = backend.otpFor(next.getStringExtra("device_user_id"))
        // Whatever the real code is, this picks one of "0000" and "1111" that differs from it.
        type(otpScreen, R.id.login_et_enter_otp, if (right == "0000") "1111" else "0000")
        click(otpScreen, R.id.otp_btn)
        // The check sits inside waitUntil because the earlier "Please enter the OTP." snackbar may
        // still be showing. The loop waits for its text to change to the backend's answer.
        waitUntil { TestSupport.snackbar(otpScreen) == "Invalid OTP" }
        // A wrong code keeps the OTP screen open.
        assertFalse(otpScreen.isFinishing)
    }

    @Test
    fun forgotPasswordSendsTheLinkAndItsSheetClosesTheScreen() {
        // A malformed address is refused locally first. A valid one shows the success sheet, and
        // its positive button closes the screen.
        val screen = launch(EmailActivity::class.java).get()
        type(screen, R.id.email_et, "nobody")
        click(screen, R.id.email_btn)
        assertEquals("Please enter a valid e-mail address.", TestSupport.snackbar(screen))
        type(screen, R.id.email_et, "merchant@talvomex.example")
        click(screen, R.id.email_btn)
        click(TestSupport.dialogWith("A link to reset your password has been sent to your e-mail."), R.id.bottom_dialog_btn_positive)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signUpChecksTheFormThenCreatesTheMerchant() {
        // An empty form stops at the first required field, the first name.
        val screen = launch(RegisterActivity::class.java).get()
        click(screen, R.id.register_btn)
        assertEquals("Please enter your first name.", TestSupport.snackbar(screen))
        // Each message is let go before the next, so no two snackbars overlap.
        waitUntil { screen.findViewById<View>(com.google.android.material.R.id.snackbar_text) == null }
        // Every field is filled except that the mobile number is too short. This gets past the
        // earlier checks and stops at the mobile check.
        listOf(R.id.register_et_first_name to "Tom", R.id.register_et_last_name to "Hale", R.id.register_et_dob to "1990-02-03",
            R.id.register_et_gender to "Male", R.id.register_et_email to "tom@talvomex.example", R.id.register_et_country_code to "+1",
            R.id.register_et_mobile to "55501", R.id.register_et_address to "2 Oak Road").forEach { type(screen, it.first, it.second) }
        click(screen, R.id.register_btn)
        // The check is repeated until it holds because the reply is checked only once a new
        // snackbar shows.
        waitUntil { TestSupport.snackbar(screen) == "Please enter your mobile number." }
        type(screen, R.id.register_et_mobile, "5550123456")
        // With a company name and business phone given, the backend stores the merchant with
        // is_individual 0, as checked below.
        type(screen, R.id.register_et_company, "Hale Labs")
        type(screen, R.id.register_et_business_phone, "5550199999")
        click(screen, R.id.register_btn)
        click(TestSupport.dialogWith("Your account has been created."), R.id.bottom_dialog_btn_positive)
        assertTrue(screen.isFinishing)
        // The created merchant is looked up in the backend's data by the e-mail entered.
        val merchant = backend.merchant("tom@talvomex.example")
        assertEquals("Hale Labs", merchant.get("company").asString)
        assertEquals("5550199999", merchant.get("business_phone").asString)
        assertEquals(0, merchant.get("is_individual").asInt)
    }

    @Test
    fun logoutAsksThenEndsTheSessionAndGoesBackToTheSplash() {
        // signIn stores the seed token and details, so home opens without going through the login
        // screen.
        TestSupport.signIn()
        val home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_logout)
        // On this sheet the negative button is the one that confirms the logout.
        click(TestSupport.dialogWith("Do you want to log out?"), R.id.bottom_dialog_btn_negative)
        started(home, SplashActivity::class.java)
        assertEquals("", Dependencies.getAccessToken())
        // The old token is put back to show that the session also ended on the server. The splash
        // refuses it and shows the login buttons.
        Dependencies.saveAccessToken("seed-session-token")
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.findViewById<View>(R.id.splash_ll_buttons).visibility == View.VISIBLE }
    }
}
