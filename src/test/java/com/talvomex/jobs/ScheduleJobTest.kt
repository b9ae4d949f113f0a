package com.talvomex.jobs

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.text
import com.talvomex.TestSupport.waitUntil
import com.talvomex.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone

/** Job 16: the schedule of visit slots (the device here is on UTC, so rows are UTC hours). */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobTest {
    private val zone = TimeZone.getDefault()
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestSupport.reset()
        TestSupport.signIn()
        home = launch(HomeActivity::class.java).get()
        click(home, R.id.menu_tv_schedule)
        waitUntil { TestSupport.count(home, R.id.schedule_rv_slots) == 24 }
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    private fun slot(row: Int, id: Int): ImageView {
        val rv = home.findViewById<RecyclerView>(R.id.schedule_rv_slots)
        rv.scrollToPosition(row)
        waitUntil { rv.findViewHolderForAdapterPosition(row) != null }
        return rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id)
    }

    private fun icon(row: Int, id: Int) = shadowOf(slot(row, id).drawable).createdFromResId

    @Test
    fun theScheduleShowsFourDaysMovesAndSavesASlot() {
        val today = LocalDate.now(ZoneOffset.UTC)
        assertEquals("%02d".format(today.dayOfMonth), text(home, R.id.schedule_tv_date_1))
        assertEquals("%02d".format(today.plusDays(3).dayOfMonth), text(home, R.id.schedule_tv_date_4))
        click(home, R.id.schedule_iv_next)
        assertEquals("%02d".format(today.plusDays(1).dayOfMonth), text(home, R.id.schedule_tv_date_1))
        click(home, R.id.schedule_iv_previous)
        click(home, R.id.schedule_iv_previous)
        assertEquals("%02d".format(today.dayOfMonth), text(home, R.id.schedule_tv_date_1))
        // The window stops with the month's last day in the fourth column.
        repeat(35) { home.findViewById<View>(R.id.schedule_iv_next).performClick() }
        assertEquals("%02d".format(today.plusMonths(1).dayOfMonth), text(home, R.id.schedule_tv_date_4))
        repeat(35) { home.findViewById<View>(R.id.schedule_iv_previous).performClick() }

        assertEquals(R.drawable.ic_available, icon(9, R.id.item_schedule_iv_s1_day1))
        assertEquals(R.drawable.ic_unavailable, icon(16, R.id.item_schedule_iv_s1_day1))
        click(slot(16, R.id.item_schedule_iv_s1_day1))
        val dialog = ShadowDialog.getLatestDialog()
        click(dialog, R.id.dialog_avail_rl_available)
        click(dialog, R.id.dialog_avail_iv_hospital)
        click(dialog, R.id.dialog_avail_tv_save)
        waitUntil { icon(16, R.id.item_schedule_iv_s1_day1) == R.drawable.ic_available }
        val stored = backend.state().getAsJsonObject("schedule").getAsJsonObject("stored").getAsJsonObject("merchant-1")
        assertEquals(2, stored.getAsJsonObject("$today 16:00").get("appointment_type").asInt)
        assertEquals(1, stored.getAsJsonObject("$today 16:00").get("is_available").asInt)
    }

    @Test
    fun aSecondEmptySlotOfADayIsSavedForThatDay() {
        val today = LocalDate.now(ZoneOffset.UTC)
        click(slot(12, R.id.item_schedule_iv_s1_day1))
        ShadowDialog.getLatestDialog().dismiss()
        click(slot(13, R.id.item_schedule_iv_s1_day1))
        val dialog = ShadowDialog.getLatestDialog()
        click(dialog, R.id.dialog_avail_rl_available)
        click(dialog, R.id.dialog_avail_iv_hospital)
        click(dialog, R.id.dialog_avail_tv_save)
        val stored = backend.state().getAsJsonObject("schedule").getAsJsonObject("stored")
        // An empty slot's UTC time comes from the app's own table: 13:00 is sent as 07:30.
        waitUntil { stored.getAsJsonObject("merchant-1")?.has("$today 07:30") == true }
    }

    @Test
    fun theFilterKeepsOnlyTheChosenVisitTypeAndClearShowsAll() {
        click(home, R.id.activity_home_iv_filter)
        val dialog = TestSupport.dialogWith("Clinic Visit")
        val options = dialog.findViewById<RecyclerView>(R.id.dialog_options_rv_options)
        waitUntil { options.findViewHolderForAdapterPosition(1) != null }
        click(options.findViewHolderForAdapterPosition(1)!!.itemView)
        click(dialog, R.id.dialog_options_btn_save)
        waitUntil { icon(9, R.id.item_schedule_iv_s1_day1) == R.drawable.ic_unavailable }
        assertEquals(R.drawable.ic_available, icon(10, R.id.item_schedule_iv_s1_day1))

        click(home, R.id.activity_home_iv_filter)
        click(TestSupport.dialogWith("Clinic Visit"), R.id.dialog_options_btn_clear)
        waitUntil { icon(9, R.id.item_schedule_iv_s1_day1) == R.drawable.ic_available }
    }
}
