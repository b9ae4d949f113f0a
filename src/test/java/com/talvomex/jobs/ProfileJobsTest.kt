/*
 * Exercises the merchant's own pages from the home menu: profile editing with a picture upload,
 * map and language settings, per-time and per-distance prices, password change and support links.
 * Every test resets and signs in, opens HomeActivity or a screen directly, and reads the result
 * both on screen and in the merchant record the fake backend keeps. Input errors show as snackbars
 * or toasts before any request is made, while server refusals come back the same way.
 * Confirmations appear in a bottom dialog that must be tapped before the screen finishes.
 */
package com.talvomex.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.started
import com.talvomex.TestSupport.text
import com.talvomex.TestSupport.type
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.Dependencies
import com.talvomex.data.network.RetrofitUtils
import com.talvomex.ui.details.ChangePasswordActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.home.fragment.settings.updateprice.UpdatePrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 17-21: profile, settings, prices, change password, support. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn()
    }

    /**
     * Reads the signed-in merchant's record from the fake backend, looked up by email, each time
     * it is called, so every check sees the latest saved values.
     */
    private fun merchant() = backend.merchant("merchant@talvomex.example")

    @Test
    fun profileShowsEditsUploadsAPictureAndSaves() {
        val home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_profile)
        // The profile fields fill after a load and stay disabled until the edit icon is tapped.
        waitUntil { home.findViewById<EditText>(R.id.profile_et_first_name)?.text.toString() == "Maria" }
        assertFalse(home.findViewById<EditText>(R.id.profile_et_first_name).isEnabled)
        click(home, R.id.activity_home_iv_edit)
        assertTrue(home.findViewById<EditText>(R.id.profile_et_first_name).isEnabled)

        // Tapping the picture starts a picker; its result is fed back with a 3-byte temporary file
        // as the chosen image.
        click(home, R.id.profile_iv_pic)
        val pick = shadowOf(home).nextStartedActivity
        val picture = File.createTempFile("picture", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // An empty first name is refused with a snackbar before anything is saved.
        type(home, R.id.profile_et_first_name, "")
        click(home, R.id.profile_btn_save)
        assertEquals("Please enter your first name.", TestSupport.snackbar(home))
        type(home, R.id.profile_et_first_name, "Mara")
        type(home, R.id.profile_et_address, "5 Oak Road, Springfield")
        click(home, R.id.profile_btn_save)
        // Saving works only after the success dialog is confirmed, and the fields then lock again.
        click(TestSupport.dialogWith("Your profile has been updated."), R.id.bottom_dialog_btn_positive)
        assertEquals("Mara", home.findViewById<EditText>(R.id.profile_et_first_name).text.toString())
        assertFalse(home.findViewById<EditText>(R.id.profile_et_first_name).isEnabled)
        assertEquals("Mara", merchant().get("first_name").asString)
        assertEquals("5 Oak Road, Springfield", merchant().get("address").asString)
        // The uploaded picture is stored on the server under a path containing /files/.
        assertTrue(merchant().get("profile_pic").asString.contains("/files/"))
        // A file whose name has no known extension is sent as the default image type.
        assertEquals("image/png", RetrofitUtils.getMimeType(File(home.cacheDir, "picture")))
    }

    @Test
    fun settingsSendAndKeepTheLanguageAndMapChoices() {
        // Held in a var because the home screen is launched a second time below.
        var home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_settings)
        waitUntil { home.findViewById<View>(R.id.setting_rl_map) != null }
        click(home, R.id.setting_rl_map)
        TestSupport.choose("Waze")
        assertEquals("Waze", text(home, R.id.setting_tv_map_value))
        click(home, R.id.setting_rl_language)
        TestSupport.choose("Spanish")
        // Both choices reach the backend: Spanish and Waze are each stored as 2.
        waitUntil { merchant().get("language").asInt == 2 && merchant().get("map").asInt == 2 }

        // A freshly launched home screen must show the same choices, so they are kept beyond the
        // first screen.
        home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_settings)
        waitUntil { home.findViewById<View>(R.id.setting_tv_map_value) != null }
        assertEquals("Waze", text(home, R.id.setting_tv_map_value))
        assertEquals("Spanish", text(home, R.id.setting_tv_language_value))
        click(home, R.id.section_price)
        // The price section starts the UpdatePrice screen.
        started(home, UpdatePrice::class.java)
    }

    @Test
    fun pricesShowTheStoredOnesRefuseEmptyValuesAndSave() {
        // Seeds the stored prices: time type 2, shown as Minute, at 12.0, and distance type 1,
        // shown as KM, at 3.0.
        Dependencies.updatePriceValues("2", "12.0", "1", "3.0")
        val screen = launch(UpdatePrice::class.java).get()
        assertEquals("Minute", text(screen, R.id.etTimeType))
        assertEquals("KM", text(screen, R.id.etDistanceType))
        assertEquals("12.0", text(screen, R.id.etTimeValue))
        for (value in listOf(R.id.etTimeValue, R.id.etDistanceValue))
            // Both value fields accept decimal numbers only.
            assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, screen.findViewById<EditText>(value).inputType)
        type(screen, R.id.etDistanceValue, "")
        click(screen, R.id.btnUpdate)
        // An empty distance value is refused with a toast.
        assertEquals("Distance value is required", ShadowToast.getTextOfLatestToast())
        // A lone dot is refused too, which raises the toast count to 2.
        type(screen, R.id.etDistanceValue, ".")
        click(screen, R.id.btnUpdate)
        assertEquals(2, ShadowToast.shownToastCount())
        click(screen, R.id.etDistanceType)
        // Picking Miles makes the distance type 2 at the backend.
        TestSupport.choose("Miles")
        type(screen, R.id.etDistanceValue, "4.5")
        // With a refused token the save fails with the session-expired snackbar and the loading
        // dialog is closed again.
        Dependencies.saveAccessToken("ended-token")
        click(screen, R.id.btnUpdate)
        assertEquals("Your session has expired, please sign in again", TestSupport.snackbar(screen))
        assertFalse(screen.loadingDialog!!.isShowing)
        // Restoring the seeded session token lets the same save go through.
        Dependencies.saveAccessToken("seed-session-token")
        click(screen, R.id.btnUpdate)
        click(TestSupport.dialogWith("Price Updated Successfully"), R.id.bottom_dialog_btn_positive)
        assertTrue(screen.isFinishing)
        assertEquals(2, merchant().getAsJsonObject("amount_per_distance").get("type").asInt)
        assertEquals(4.5, merchant().getAsJsonObject("amount_per_distance").get("value").asDouble, 1e-9)
        // The new distance value is also kept locally as the text 4.5.
        assertEquals("4.5", Dependencies.getString("distance_value"))
    }

    @Test
    fun changePasswordChecksThenChangesItAtTheServer() {
        val home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_profile)
        waitUntil { home.findViewById<View>(R.id.profile_tv_change_password) != null }
        click(home, R.id.profile_tv_change_password)
        val screen = launch(ChangePasswordActivity::class.java, started(home, ChangePasswordActivity::class.java)).get()
        // With both fields empty the old password is asked for first.
        click(screen, R.id.change_pass_btn)
        assertEquals("Please enter your old password.", TestSupport.snackbar(screen))
        // Each message is let go before the next, so no two snackbars overlap.
        waitUntil { screen.findViewById<View>(com.google.android.material.R.id.snackbar_text) == null }
        type(screen, R.id.change_pass_et_old_pass, "Secret@123")
        // A new password shorter than 8 characters is refused on the device.
        type(screen, R.id.change_pass_et_new_pass, "short")
        click(screen, R.id.change_pass_btn)
        waitUntil { TestSupport.snackbar(screen) == "Please enter a new password of at least 8 characters." }
        waitUntil { screen.findViewById<View>(com.google.android.material.R.id.snackbar_text) == null }
        // A wrong old password passes the local checks and is refused by the server.
        type(screen, R.id.change_pass_et_old_pass, "wrong-one")
        type(screen, R.id.change_pass_et_new_pass, "NewSecret@1")
        click(screen, R.id.change_pass_btn)
        waitUntil { TestSupport.snackbar(screen) == "The old password is not correct" }
        type(screen, R.id.change_pass_et_old_pass, "Secret@123")
        click(screen, R.id.change_pass_btn)
        click(TestSupport.dialogWith("Your password has been changed."), R.id.bottom_dialog_btn_positive)
        assertTrue(screen.isFinishing)
        // Only the final attempt changes the stored password.
        assertEquals("NewSecret@1", merchant().get("password").asString)
    }

    @Test
    fun supportOpensTheDialerAndTheMailApp() {
        val home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_support)
        waitUntil { home.findViewById<View>(R.id.support_tv_call) != null }
        // Calling support opens the dialer with a tel URI and places no call.
        click(home, R.id.support_tv_call)
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+15550100200", call.dataString)
        // Mailing support uses ACTION_SENDTO with a mailto URI.
        click(home, R.id.support_tv_email)
        val mail = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@talvomex.example", mail.dataString)
    }
}
