/*
 * Exercises the signed-in home screen and its drawer against the backend's seed data. Each test
 * starts from reset(), signIn() and a new HomeActivity held in home. It then taps the sort,
 * filter, date, hold, duty switch and drawer controls and waits until the row count, a row's text,
 * an icon resource or the backend's stored status shows the effect. The helpers chooseFilter and
 * pickDate wrap the filter sheet and date picker, and status reads a booking's state straight from
 * the backend's JSON, not from the app.
 */
package com.talvomex.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.count
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.rowText
import com.talvomex.TestSupport.started
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.Dependencies
import com.talvomex.ui.details.DetailsActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.home.fragment.history.HistoryFragment
import com.talvomex.ui.home.fragment.home.HomeFragment
import com.talvomex.ui.home.fragment.notifications.NotificationsFragment
import com.talvomex.ui.home.fragment.profile.ProfileFragment
import com.talvomex.ui.home.fragment.schedule.ScheduleFragment
import com.talvomex.ui.home.fragment.support.SettingsFragment
import com.talvomex.ui.home.fragment.support.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/** Jobs 6-11: bookings, duty switch, drawer, QR scan, history, notifications. */
@RunWith(RobolectricTestRunner::class)
class BookingsJobsTest {
    /**
     * Set fresh in setUp. The notifications test replaces it with a new launch so that the stored
     * notification count is read at creation.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn()
        home = launch(HomeActivity::class.java).get()
    }

    /**
     * Reads the server's record, so a check with it proves that a request arrived, not just that
     * the list changed.
     */
    private fun status(bookingId: String) = backend.booking(bookingId).get("status").asInt

    /**
     * Opens the filter sheet, taps the row with that text and then saves. Without the save the
     * choice is not applied.
     */
    private fun chooseFilter(option: String) {
        click(home, R.id.activity_home_iv_filter)
        click(TestSupport.choose(option), R.id.dialog_options_btn_save)
    }

    /**
     * Month is zero-based as in DatePickerDialog, so 0 is January. The positive button applies the
     * day, and the tests use the neutral button to remove it.
     */
    private fun pickDate(year: Int, month: Int, day: Int, button: Int = DialogInterface.BUTTON_POSITIVE) {
        click(home, R.id.activity_home_iv_date)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        click(picker.getButton(button))
    }

    @Test
    fun homeListsUpcomingBookingsFiltersSortsPagesAndHolds() {
        // The first page holds 20 rows. Scrolling to row 19 loads the next page, and the seed has
        // 22 upcoming bookings in all.
        waitUntil { count(home, R.id.home_rv_bookings) == 20 }
        assertEquals("Ana Lopez", rowText(home, R.id.home_rv_bookings, 0, R.id.item_booking_tv_name))

        home.findViewById<RecyclerView>(R.id.home_rv_bookings).scrollToPosition(19)
        waitUntil { count(home, R.id.home_rv_bookings) == 22 }

        val sort = home.findViewById<android.widget.ImageView>(R.id.activity_home_iv_sort)
        // The first tap shows the ascending icon. The second switches to descending, reloads from
        // page one with Paul Meyer first, and pages again from 20 to 22.
        click(sort)
        assertEquals(R.drawable.ic_sort_asc, shadowOf(sort.drawable).createdFromResId)
        click(sort)
        waitUntil { rowText(home, R.id.home_rv_bookings, 0, R.id.item_booking_tv_name) == "Paul Meyer" }
        assertEquals(R.drawable.ic_sort_des, shadowOf(sort.drawable).createdFromResId)
        waitUntil { count(home, R.id.home_rv_bookings) == 20 }
        home.findViewById<RecyclerView>(R.id.home_rv_bookings).scrollToPosition(19)
        waitUntil { count(home, R.id.home_rv_bookings) == 22 }

        // The Pending filter leaves 6 bookings, one page.
        chooseFilter("Pending")
        waitUntil { count(home, R.id.home_rv_bookings) == 6 }

        // 1 January 2027 with Pending still applied leaves a single booking. The neutral button
        // drops the day and brings back at least the 6 Pending rows.
        pickDate(2027, 0, 1)
        waitUntil { count(home, R.id.home_rv_bookings) == 1 }
        pickDate(2027, 0, 1, DialogInterface.BUTTON_NEUTRAL)
        waitUntil { count(home, R.id.home_rv_bookings) >= 6 }

        val rv = home.findViewById<RecyclerView>(R.id.home_rv_bookings)
        rv.scrollToPosition(0)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        // The first row here is booking-16, and its hold button moves it to status 9, which
        // RulesTest shows is Hold.
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnHold))
        waitUntil { status("booking-16") == 9 }
    }

    @Test
    fun aFailedNextPageIsAskedForAgainAtTheNextScroll() {
        waitUntil { count(home, R.id.home_rv_bookings) == 20 }
        val rv = home.findViewById<RecyclerView>(R.id.home_rv_bookings)
        // With a refused token, the request for page two fails and the expired-session message
        // shows.
        Dependencies.saveAccessToken("ended-token")
        rv.scrollToPosition(19)
        assertEquals("Your session has expired, please sign in again", TestSupport.snackbar(home))
        Dependencies.saveAccessToken("seed-session-token")
        // Scrolling back to the top and then to the end again triggers a new page request, which
        // now succeeds and brings the list to 22.
        rv.scrollToPosition(0)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.scrollToPosition(19)
        waitUntil { count(home, R.id.home_rv_bookings) == 22 }
    }

    @Test
    fun aChosenDayListsTheBookingsThatItsRowsShowOnThatDay() {
        // Pacific/Pago_Pago is eleven hours behind UTC. The day filter must match the day that
        // rows show in this zone, where only Ben Meyer falls on 1 January 2027. The default zone
        // is restored in finally so that later tests are not shifted.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"))
        try {
            waitUntil { count(home, R.id.home_rv_bookings) == 20 }
            pickDate(2027, 0, 1)
            waitUntil { rowText(home, R.id.home_rv_bookings, 0, R.id.item_booking_tv_name) == "Ben Meyer" }
            assertEquals(1, count(home, R.id.home_rv_bookings))
            assertTrue(rowText(home, R.id.home_rv_bookings, 0, R.id.item_booking_tv_date).startsWith("January 01, 2027"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aBookingRowOpensDetailsAndItsReturnReloads() {
        waitUntil { count(home, R.id.home_rv_bookings) == 20 }
        val rv = home.findViewById<RecyclerView>(R.id.home_rv_bookings)
        // Row 0 is booking-01. Its status is changed on the server while details is open, and the
        // RESULT_OK return makes home reload, so the row then shows Hold.
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        val details = started(home, DetailsActivity::class.java)
        backend.booking("booking-01").addProperty("status", 9)
        shadowOf(home).receiveResult(details, Activity.RESULT_OK, null)
        waitUntil { rowText(home, R.id.home_rv_bookings, 0, R.id.item_booking_tv_status) == "Hold" }
    }

    @Test
    fun theDutySwitchFlipsOnlyWhenTheServerAccepts() {
        // The icon only turns to off after the server stores is_available 0.
        val switch = home.findViewById<android.widget.ImageView>(R.id.menu_iv_on_duty)
        click(switch)
        waitUntil { shadowOf(switch.drawable).createdFromResId == R.drawable.ic__switch__off }
        assertEquals(0, backend.merchant("merchant@talvomex.example").get("is_available").asInt)

        // With a refused token the tap shows the expired-session message, and the icon stays as it
        // was.
        Dependencies.saveAccessToken("ended-token")
        click(switch)
        assertEquals("Your session has expired, please sign in again", TestSupport.snackbar(home))
        assertEquals(R.drawable.ic__switch__off, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun eachDrawerEntryShowsItsScreenAndTitle() {
        // Pairs each drawer entry with the title and fragment it should show. Home comes last, so
        // the loop ends back on the starting screen.
        val entries = listOf(
            R.id.menu_tv_profile to ("Profile" to ProfileFragment::class.java),
            R.id.menu_tv_history to ("History" to HistoryFragment::class.java),
            R.id.menu_tv_notifications to ("Notifications" to NotificationsFragment::class.java),
            R.id.menu_tv_schedule to ("Schedule" to ScheduleFragment::class.java),
            R.id.menu_tv_settings to ("Settings" to SettingsFragment::class.java),
            R.id.menu_tv_support to ("Support" to SupportFragment::class.java),
            R.id.menu_tv_home to ("Home" to HomeFragment::class.java))
        // The seed merchant sees the schedule entry.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.menu_tv_schedule).visibility)
        for ((entry, screen) in entries) {
            click(home, entry)
            waitUntil { home.supportFragmentManager.findFragmentById(R.id.activity_home_content_id)?.javaClass == screen.second }
            assertEquals(screen.first, home.findViewById<TextView>(R.id.activity_home_tv_title).text.toString())
            // The chosen entry is marked by having a background.
            assertTrue(home.findViewById<TextView>(entry).background != null)
        }
    }

    @Test
    fun theScheduleEntryIsOnlyForHomeVisitMerchants() {
        // With isHPorPhle set to 0 in the stored details, a newly created home hides the schedule
        // entry.
        val user = Dependencies.getUserDetails()
        user.isHPorPhle = 0
        Dependencies.saveUserDetails(user)
        assertEquals(View.GONE, launch(HomeActivity::class.java).get().findViewById<View>(R.id.menu_tv_schedule).visibility)
    }

    @Test
    fun aScannedLinkOpensAndACancelledScanSaysSo() {
        // Robolectric's check that a started intent resolves is on only for the scan tap and is
        // switched off before the results come back.
        shadowOf(home.application).checkActivities(true)
        click(home, R.id.menu_tv_scan)
        shadowOf(home.application).checkActivities(false)
        val scan = shadowOf(home).nextStartedActivity
        assertEquals("com.google.zxing.client.android.SCAN", scan.action)
        // A scan result is opened as a view intent with the same URL.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://talvomex.example/qr/1"))
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://talvomex.example/qr/1", opened.dataString)

        click(home, R.id.menu_tv_scan)
        // A cancelled scan shows a toast with the text "invalid_qr_code".
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals("invalid_qr_code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyListsPastBookingsWithFilterAndDate() {
        // History lists 6 past bookings. Completed leaves 3, and 23 January 2027 leaves 1.
        click(home, R.id.menu_tv_history)
        waitUntil { count(home, R.id.history_rv_bookings) == 6 }
        chooseFilter("Completed")
        waitUntil { count(home, R.id.history_rv_bookings) == 3 }
        pickDate(2027, 0, 23)
        waitUntil { count(home, R.id.history_rv_bookings) == 1 }

        // A tap on a row whose list was just set again, before it is laid out, is ignored.
        val rv = home.findViewById<RecyclerView>(R.id.history_rv_bookings)
        // The row is taken once it is laid out. notifyDataSetChanged then leaves it without a
        // valid adapter position before the next layout. No assertion follows, so the test only
        // needs this tap to be ignored without throwing.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        rv.adapter!!.notifyDataSetChanged()
        row.performClick()
    }

    @Test
    fun notificationsListAndAcceptingARequestUpdatesTheBooking() {
        // One stored unread notification shows the drawer badge. Opening the notifications screen
        // hides the badge.
        Dependencies.saveNotification("1")
        home = launch(HomeActivity::class.java).get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.menu_tv_count).visibility)
        click(home, R.id.menu_tv_notifications)
        waitUntil { count(home, R.id.notifications_rv_facts) == 5 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.menu_tv_count).visibility)
        val rv = home.findViewById<RecyclerView>(R.id.notifications_rv_facts)
        waitUntil { rv.findViewHolderForAdapterPosition(2) != null }
        val unread = { row: Int -> rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.item_notification_iv_unread).visibility }
        // Of the 5 seed notifications, the first is unread and the third is read.
        assertEquals(View.VISIBLE, unread(0))
        assertEquals(View.GONE, unread(2))
        // The first notification is marked read on the server before the tap, so the reload after
        // accepting shows it read.
        backend.state().getAsJsonArray("notifications")[0].asJsonObject.addProperty("is_read", 1)
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_notification_btn_accept))
        // Accepting moves booking-01 to status 2. In RulesTest, status 1's next event is ACCEPTED
        // and status 2 offers "Start".
        waitUntil { status("booking-01") == 2 }
        // The reload shows the first row read now.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null && unread(0) == View.GONE }
    }
}
