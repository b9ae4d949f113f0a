/*
 * Covers the booking details screen and the screens it opens: status buttons, pushed status
 * changes, the additional-steps form, the ETA web page and live tracking. Every test resets and
 * signs in, then opens a booking by id through the details helper and polls with waitUntil,
 * because loads and status requests finish asynchronously. Status changes are checked twice, as
 * text on screen and as the numeric status the fake backend stored. Going by those checks,
 * Accepted is stored as 2, Started as 3, Cancelled as 5, and submitting the steps form leaves the
 * booking at 7.
 */
package com.talvomex.jobs

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.details
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.started
import com.talvomex.TestSupport.text
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.BookingDetails
import com.talvomex.data.Dependencies
import com.talvomex.ui.customview.ETAWebViewActivity
import com.talvomex.ui.details.DetailsActivity
import com.talvomex.ui.templets.TemplatesActivity
import com.talvomex.ui.tracking.TrackingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 12-15: booking details and status changes, additional steps, ETA page, tracking. */
@RunWith(RobolectricTestRunner::class)
class DetailsJobsTest {
    /**
     * Runs before each test so every booking starts from its seeded status.
     */
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn()
    }

    @Test
    fun detailsShowTheBookingAndTheStatusButtonMovesIt() {
        val screen = details("booking-01")
        assertEquals("Ana Lopez", text(screen, R.id.details_tv_name))
        assertEquals("Pending", text(screen, R.id.details_tv_order_status))
        // The totals arrive after the details fetch, so the test waits for them; here a subtotal
        // of 50.00 grows to a total of 72.00.
        waitUntil { text(screen, R.id.total_tv_amount) == "$72.00" }
        assertEquals("$50.00", text(screen, R.id.total_tv_sub_amount))
        // This pending booking offers no call icon.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.details_iv_call).visibility)
        assertEquals("Accept", text(screen, R.id.details_btn_positive))
        // Accept on a pending booking moves it to Accepted, and the same button then offers the
        // next step, Start.
        click(screen, R.id.details_btn_positive)
        waitUntil { text(screen, R.id.details_tv_order_status) == "Accepted" }
        assertEquals("Start", text(screen, R.id.details_btn_positive))
        // The backend stored status 2 for the accepted booking.
        assertEquals(2, backend.booking("booking-01").get("status").asInt)
        // The session token must never appear in the log output.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("seed-session-token") })
    }

    @Test
    fun aBookingWhoseFetchIsRefusedStillShowsItsPrices() {
        // The token is refused before the screen opens, so the details fetch fails from the start.
        Dependencies.saveAccessToken("ended-token")
        val screen = details("booking-01")
        waitUntil { !screen.loadingDialog!!.isShowing }
        // Even with the fetch refused, two cart rows and the 72.00 total are still shown.
        assertEquals(2, TestSupport.count(screen, R.id.cart_rv))
        assertEquals("$72.00", text(screen, R.id.total_tv_amount))
    }

    @Test
    fun rejectAtPendingCancelsAndHoldedBookingsOfferTheResumeOptions() {
        val screen = details("booking-02")
        // The negative button on a pending booking cancels it, which the backend stores as status
        // 5.
        click(screen, R.id.details_btn_negative)
        waitUntil { text(screen, R.id.details_tv_order_status) == "Cancelled" }
        assertEquals(5, backend.booking("booking-02").get("status").asInt)

        val held = details("booking-11")
        // This booking is held, so tapping the status shows an option list instead of the usual
        // buttons.
        click(held, R.id.tvChangeStatus)
        // The dialog's button row is hidden, so a choice is made only by tapping an option.
        assertEquals(View.GONE, TestSupport.dialogWith("In Progress").findViewById<View>(R.id.dialog_options_ll_buttons).visibility)
        TestSupport.choose("In Progress")
        // Choosing In Progress sends status 3, which the screen then shows as Started.
        waitUntil { backend.booking("booking-11").get("status").asInt == 3 }
        waitUntil { text(held, R.id.details_tv_order_status) == "Started" }
    }

    @Test
    fun aPushedStatusForThisBookingChangesTheShownStatus() {
        val screen = details("booking-04")
        // A pushed status for the shown booking takes effect at once, with no network round trip.
        screen.reloadData("booking", "booking-04", "3")
        assertEquals("Started", text(screen, R.id.details_tv_order_status))
        // A push for another booking is ignored, so the status stays Started.
        screen.reloadData("booking", "booking-05", "5")
        assertEquals("Started", text(screen, R.id.details_tv_order_status))
    }

    @Test
    fun additionalStepsAreFilledCheckedAndSent() {
        val screen = details("booking-23")
        // The additional-steps entry appears only after the booking's details have loaded.
        waitUntil { screen.findViewById<View>(R.id.tvAdditional).visibility == View.VISIBLE }
        click(screen, R.id.tvAdditional)
        val steps = launch(TemplatesActivity::class.java, started(screen, TemplatesActivity::class.java)).get()
        // Submitting the empty form stops at the first required field without a value and names it
        // in a toast; the sample ID is not what it names.
        click(steps, R.id.btnSubmit)
        assertEquals("Sample type  is required", ShadowToast.getTextOfLatestToast())

        val fields = steps.findViewById<android.widget.LinearLayout>(R.id.llDynamicFields)
        // The form builds one row per template field, in template order, with each field's label
        // as its hint.
        assertEquals(listOf("Sample ID", "Sample type", "Collection date"),
            (0 until fields.childCount).map { fields.getChildAt(it).findViewById<android.widget.EditText>(R.id.etText).hint.toString() })
        fields.getChildAt(0).findViewById<android.widget.EditText>(R.id.etText).setText("S-77")
        // The sample type field opens an option list rather than taking typed text.
        click(fields.getChildAt(1).findViewById<View>(R.id.etText))
        TestSupport.choose("Urine")
        // The date field opens a date picker held as a DialogFragment, so it is found through the
        // fragment manager.
        click(fields.getChildAt(2).findViewById<View>(R.id.etText))
        val picker = steps.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
        click((picker.dialog as android.app.DatePickerDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        click(steps, R.id.btnSubmit)
        // The success dialog has to be confirmed before the steps screen finishes.
        click(TestSupport.dialogWith("Updated Successfully"), R.id.bottom_dialog_btn_positive)
        waitUntil { steps.isFinishing }
        // The values are sent in field order, so index 0 is the sample ID and index 1 the sample
        // type.
        val sent = backend.booking("booking-23").getAsJsonArray("additional_custom_template")
        assertEquals("S-77", sent[0].asJsonObject.get("value").asString)
        assertEquals("Urine", sent[1].asJsonObject.get("value").asString)
        assertEquals(7, backend.booking("booking-23").get("status").asInt)
    }

    @Test
    fun aDatePickerRestoredWithItsRebuiltScreenPicksWithoutClosingIt() {
        val screen = details("booking-23")
        waitUntil { screen.findViewById<View>(R.id.tvAdditional).visibility == View.VISIBLE }
        click(screen, R.id.tvAdditional)
        val steps = launch(TemplatesActivity::class.java, started(screen, TemplatesActivity::class.java))
        click(steps.get().findViewById<android.widget.LinearLayout>(R.id.llDynamicFields).getChildAt(2).findViewById<View>(R.id.etText))
        // Recreating the screen destroys and rebuilds it while the picker is open, so the fragment
        // manager restores the picker on its own.
        steps.recreate()
        val picker = steps.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
        click((picker.dialog as android.app.DatePickerDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        // Picking a date from the restored picker fills the field without finishing the rebuilt
        // screen.
        assertTrue(!steps.get().isFinishing)
    }

    @Test
    fun theNavigationIconOpensTheTrackingLink() {
        val screen = details("booking-01")
        click(screen, R.id.details_iv_navigation)
        val eta = launch(ETAWebViewActivity::class.java, started(screen, ETAWebViewActivity::class.java)).get()
        // The web view loads the booking's tracking page, built from the booking id.
        assertEquals("https://tracking.talvomex.example/booking-01", shadowOf(eta.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The ETA page carries no login button.
        assertNull(eta.findViewById<View>(R.id.splash_btn_login))
    }

    @Test
    fun trackingMarksThePatientAndSendsEachFix() {
        val details = details("booking-01")
        click(details, R.id.details_ll_address)
        val screen = launch(TrackingActivity::class.java, started(details, TrackingActivity::class.java)).get()
        assertEquals("Ana Lopez", text(screen, R.id.tracking_tv_name))
        assertEquals("Pending", text(screen, R.id.tracking_tv_status))
        val map = (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        var camera: com.google.android.gms.maps.model.CameraPosition? = null
        // The map is handed over asynchronously, so the camera is read in the callback and polled.
        map.getMapAsync { camera = it.cameraPosition }
        waitUntil { camera != null }
        // The camera starts on the patient's location, 40.71 degrees latitude.
        assertEquals(40.71, camera!!.target.latitude, 1e-9)

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.5; longitude = -73.9; accuracy = 5f; time = System.currentTimeMillis() }
        // Waits for the merchant's socket connection first; a fix sent before it would have no
        // connection to travel over.
        waitUntil { backend.connectedMerchants.contains("merchant-1") }
        shadowOf(screen.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        waitUntil { backend.bookingLocations["booking-01"] != null }
        assertEquals(40.5, backend.bookingLocations["booking-01"]!!.get("latitude").asDouble, 1e-9)
        map.getMapAsync { camera = it.cameraPosition }
        // The camera follows each new fix, so it moves to 40.5 latitude.
        waitUntil { camera!!.target.latitude == 40.5 }
    }
}
