/*
 * Hosts the signed-in home screen: a navigation drawer whose menu entries swap fragments into one
 * content container, and toolbar icons for date, status filter, sort and profile editing that act
 * on whichever list fragment is showing. Every drawer and toolbar click arrives in onClick.
 * onClick resets the menu highlight, sets the toolbar icons and title, creates a fresh fragment
 * and replaces the container with it. Filter and date choices come back through the dialog and
 * date-picker callbacks, which find the target fragment by checking which one is visible. The
 * presenter is created and attached in onCreate, detached in onDestroy, and receives duty-toggle
 * and logout requests; changeStatus, showLoginScreen, handleNotification and reloadData are the
 * View methods that update this screen.
 */
package com.talvomex.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.integration.android.IntentIntegrator
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.customview.DialogStringOption
import com.talvomex.ui.home.fragment.history.HistoryFragment
import com.talvomex.ui.home.fragment.home.HomeFragment
import com.talvomex.ui.home.fragment.notifications.NotificationsFragment
import com.talvomex.ui.home.fragment.profile.ProfileFragment
import com.talvomex.ui.home.fragment.schedule.ScheduleFragment
import com.talvomex.ui.home.fragment.support.SettingsFragment
import com.talvomex.ui.home.fragment.support.SupportFragment
import com.talvomex.ui.splash.SplashActivity
import com.talvomex.util.AppConstants.StatusCodes
import com.talvomex.util.AppConstants.VisitTypes
import com.talvomex.util.CommonUtil
import com.talvomex.util.Utils
import java.util.ArrayList
import java.util.Calendar
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_home.*
import org.json.JSONException

class HomeActivity : BaseActivity(), HomeInterface.View, View.OnClickListener, DialogStringOption.OnListItemClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Set in onCreate before any listener is registered, so every click handler can use it.
     */
    private lateinit var mPresenter: HomeInterface.PresenterImpl
    /**
     * Mirror of the duty switch in the drawer. It is seeded from the user's isAvailable in setData
     * and flipped only by changeStatus; onClick sends the current value to the presenter without
     * changing it.
     */
    private var isOnDuty: Boolean = false
    /**
     * Replaced by a new instance on every showHomeFragment call. onCreate calls that before any
     * click can arrive, and the click, filter and date handlers read its isVisible first to decide
     * which fragment a toolbar action targets.
     */
    lateinit var mHomeFragment: HomeFragment
    /**
     * lateinit, so it exists only after the history menu entry has been picked once; it then
     * points at the latest history instance.
     */
    private lateinit var mHistoryFragment: HistoryFragment
    /**
     * Text of the last option picked or cleared in the filter dialog, handed back to the dialog on
     * the next open. It is shared by all screens and is not reset when the screen changes.
     */
    private var mSelectedFilter = ""
    /**
     * Day of month of the chosen date filter. 0 means no date is chosen, which makes the picker
     * open at today, and it is the value Reset sets back.
     */
    private var mSelectedDate = 0
    /**
     * Stored one-based (January is 1), unlike Calendar and DatePicker months, so it is shifted by
     * one in both directions.
     */
    private var mSelectedMonth = 0
    private var mSelectedYear = 0
    private lateinit var mProfileFragment: ProfileFragment
    /**
     * Stored by refreshNotificationCount; nothing in this class reads it.
     */
    private var notificationCount = 0
    /**
     * Either 1 or -1. 1 shows the descending sort icon and -1 the ascending one; the home and
     * history screens reset it to 1 when opened.
     */
    private var mSortValue = 1
    /**
     * Built in onCreate; the scan menu entry starts a scan through it.
     */
    private var qrScan: IntentIntegrator? = null
    /**
     * lateinit and only set when the schedule entry is chosen, hence the isInitialized checks
     * before its isVisible is read.
     */
    private lateinit var mScheduleFragment: ScheduleFragment

    /**
     * The content view must be set first because the synthetic view properties below look up views
     * in it. showHomeFragment must run before the user can click, since it initializes
     * mHomeFragment, which most handlers read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        mPresenter = HomePresenter(this)
        mPresenter.onAttach()
        setListeners()
        setData()
        showHomeFragment()
        // Shows the notification badge when the stored preference is "1"; onResume repeats the
        // same check.
        if (Dependencies.getPrefIsNotification() == "1") {
            handleNotification()
        }
        //~~~ initialise Image Scanner
        qrScan = IntentIntegrator(this)
        val promptName = "Scan a QR code"
        qrScan!!.setPrompt(promptName)
        //~~~

        /*~~~~~~~~~~~~~ Start Navigation Drawer ~~~~~~~~~~~~~*/
        val toggle = object : ActionBarDrawerToggle(this, drawer_layout, activity_main_toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Hides the soft keyboard for whichever view has focus, so a keyboard opened inside a
            // fragment does not stay over the content; any exception from the lookup is caught.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                try {
                    val inputMethodManager = this@HomeActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(this@HomeActivity.currentFocus?.windowToken, 0)
                } catch (e: Exception) {
                    e.stackTrace
                }
            }

            // Same keyboard hiding when the drawer opens; with no focused view the !! throws, the
            // catch takes it and the keyboard state is left as it was.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                try {
                    val inputMethodManager = this@HomeActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(this@HomeActivity.currentFocus!!.windowToken, 0)
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
        }
        // Registering the toggle as a listener makes the two overrides above run. syncState then
        // matches the toolbar's drawer icon to the drawer's current open or closed state.
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        /*~~~~~~~~~~~~~ End Navigation Drawer ~~~~~~~~~~~~~*/
    }

    /**
     * Pairs with the onAttach call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    /**
     * Back closes the drawer first, then pops the fragment back stack if it has entries, and only
     * otherwise leaves the activity. The menu transactions in this class use replace without
     * addToBackStack, so switching screens adds no entries by itself.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Routes every drawer entry and toolbar icon to onClick; views not listed here never reach it.
     */
    fun setListeners() {
        menu_iv_on_duty.setOnClickListener(this)
        activity_home_iv_date.setOnClickListener(this)
        activity_home_iv_filter.setOnClickListener(this)
        activity_home_iv_sort.setOnClickListener(this)
        activity_home_iv_edit.setOnClickListener(this)
        menu_tv_home.setOnClickListener(this)
        menu_tv_profile.setOnClickListener(this)
        menu_tv_history.setOnClickListener(this)
        menu_tv_notifications.setOnClickListener(this)
        menu_tv_schedule.setOnClickListener(this)
        menu_tv_settings.setOnClickListener(this)
        menu_tv_support.setOnClickListener(this)
        menu_tv_scan.setOnClickListener(this) //qr
        menu_tv_logout.setOnClickListener(this)
    }

    /**
     * Fills the drawer header from the stored user details and sets the duty switch and the
     * schedule entry. It is called from onCreate and again from refreshNotificationCount.
     */
    fun setData() {
        val data = Dependencies.getUserDetails()

        nav_view_tv_name.text = String.format("%s %s", data.firstName, data.lastName)
        nav_view_tv_email.text = data.email

        // isAvailable 0 means off; any other value, such as 1 or 2, is treated as on.
        if (data.isAvailable == 0) {
            isOnDuty = false
            menu_iv_on_duty.setImageResource(R.drawable.ic__switch__off)
        } else {
            isOnDuty = true
            menu_iv_on_duty.setImageResource(R.drawable.ic_switch_on)
        }
        // The same picture is loaded twice, once blurred into the header background and once plain
        // into the avatar. With no picture, both views keep their layout defaults.
        if (Dependencies.getUserDetails().profilePic != null) {
            /*Blur Background*/
            Glide.with(this).load(Dependencies.getUserDetails().profilePic)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 4)))
                    .centerCrop()
                    .into(nav_view_iv_pic_blur)
            /*Profile Picture*/
            Glide.with(this)
                    .load(Dependencies.getUserDetails().profilePic)
                    .centerCrop()
                    .into(nav_view_iv_pic)
        }
        // The schedule menu entry is shown only when isHPorPhle is 1. Any other value hides it
        // with GONE, so it takes no space.
        if (data.isHPorPhle == 1) {
            menu_tv_schedule.visibility = View.VISIBLE
        } else {
            menu_tv_schedule.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Date, filter, sort, scan, logout, the duty switch and the edit icon do not change the
        // selected screen, so the menu highlight is kept for them. Every other click, or a null
        // view, clears it first.
        if (v == null || v.id != R.id.menu_tv_logout && v.id != R.id.activity_home_iv_date &&
                v.id != R.id.activity_home_iv_filter && v.id != R.id.activity_home_iv_sort
                && v.id != R.id.menu_tv_scan && v.id != R.id.menu_iv_on_duty
                && v.id != R.id.activity_home_iv_edit)
            uncheckAllViews()
        // Each menu entry below repeats one pattern: set the four toolbar icons' visibility, set
        // the title, highlight its own row, create a new fragment and replace the content
        // container with it. Returning to a screen therefore always gives a new instance in its
        // initial state.
        when (v?.id) {
            // Only the current value is sent; the switch icon and isOnDuty change when
            // changeStatus is called.
            R.id.menu_iv_on_duty -> mPresenter.toggleDutyStatus(isOnDuty)
            /*Profile*/
            R.id.activity_home_iv_edit ->
                if (mProfileFragment.isVisible) {
                    // Acts only while the profile screen is showing. The icon is hidden once
                    // editing starts and becomes visible again only when the profile entry is
                    // picked.
                    activity_home_iv_edit.visibility = View.INVISIBLE
                    mProfileFragment.makeViewsEditable()
                }
            // Builds the options for whichever list is showing. With home visible the options are
            // pending, accepted and in progress; with the schedule created and visible, the three
            // visit types; in every other case, completed, cancelled and expired. The dialog is
            // then opened with this activity as listener and the last choice passed in.
            R.id.activity_home_iv_filter -> {
                val statusList = ArrayList<String>()
                if (mHomeFragment.isVisible) {
                    statusList.add(StatusCodes.STATUS_PENDING.statusCodeText)
                    statusList.add(StatusCodes.STATUS_ACCEPTED.statusCodeText)
                    statusList.add(StatusCodes.STATUS_IN_PROGRESS.statusCodeText)
                } else if (mHomeFragment.isVisible) {
                    statusList.add(VisitTypes.HOME_VISIT.visitTypeValue)
                    statusList.add(VisitTypes.CLINIC_VISIT.visitTypeValue)
                    statusList.add(VisitTypes.TELE_VISIT.visitTypeValue)
                } else if (::mScheduleFragment.isInitialized) {
                    if (mScheduleFragment.isVisible) {
                        statusList.add(VisitTypes.HOME_VISIT.visitTypeValue)
                        statusList.add(VisitTypes.CLINIC_VISIT.visitTypeValue)
                        statusList.add(VisitTypes.TELE_VISIT.visitTypeValue)
                    } else {
                        statusList.add(StatusCodes.STATUS_COMPLETED.statusCodeText)
                        statusList.add(StatusCodes.STATUS_CANCELLED.statusCodeText)
                        statusList.add(StatusCodes.STATUS_EXPIRED.statusCodeText)
                    }
                } else {
                    statusList.add(StatusCodes.STATUS_COMPLETED.statusCodeText)
                    statusList.add(StatusCodes.STATUS_CANCELLED.statusCodeText)
                    statusList.add(StatusCodes.STATUS_EXPIRED.statusCodeText)
                }
                DialogStringOption(this)
                        .show(0, statusList, mSelectedFilter, true, this)
            }
            // Flips between 1 and -1 and passes the value to the visible home list, or else to the
            // history list. For example, from 1 a press gives -1 and the ascending icon, and the
            // next press gives 1 and the descending icon again.
            R.id.activity_home_iv_sort -> {
                if (mSortValue == 1)
                    mSortValue = -1
                else
                    mSortValue = 1
                if (mHomeFragment.isVisible)
                    mHomeFragment.sortData(mSortValue)
                else
                    mHistoryFragment.sortData(mSortValue)
                if (mSortValue == 1) {
                    activity_home_iv_sort.setImageResource(R.drawable.ic_sort_des)
                } else {
                    activity_home_iv_sort.setImageResource(R.drawable.ic_sort_asc)
                }
            }
            // With a date already chosen the picker opens on it, otherwise on today. The stored
            // month is one-based, so it is lowered by one for Calendar; stored month 3 becomes
            // Calendar month 2.
            R.id.activity_home_iv_date -> {
                val mCalendar = Calendar.getInstance()
                if (mSelectedDate != 0) {
                    mCalendar.set(Calendar.YEAR, mSelectedYear)
                    mCalendar.set(Calendar.MONTH, mSelectedMonth - 1)
                    mCalendar.set(Calendar.DATE, mSelectedDate)
                }
                val datePickerDialog = DatePickerDialog(this, this, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE))
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val width = size.x
                val height = size.y

                // Reset sets mSelectedDate back to 0, so the next open starts at today. It then
                // sends an empty string in place of a date to the visible home list, or else to
                // history.
                datePickerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Reset") { dialog, which ->
                    if (which == AlertDialog.BUTTON_NEUTRAL) {
                        dialog.dismiss()
                        mSelectedDate = 0
                        if (mHomeFragment.isVisible)
                            mHomeFragment.applyDateFilter("")
                        else
                            mHistoryFragment.applyDateFilter("")
                    }
                }
                // Cancel only closes the dialog and leaves the stored date and filter unchanged; a
                // picked date arrives through onDateSet.
                datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { dialog, which ->
                    if (which == AlertDialog.BUTTON_NEGATIVE)
                        dialog.dismiss()
                }
                datePickerDialog.show()
            }
            R.id.menu_tv_home -> showHomeFragment()
            R.id.menu_tv_profile -> {
                activity_home_iv_date.visibility = View.GONE
                activity_home_iv_filter.visibility = View.GONE
                activity_home_iv_sort.visibility = View.GONE
                activity_home_iv_edit.visibility = View.VISIBLE

                activity_home_tv_title.setText(R.string.menu_profile)
                menu_tv_profile.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_profile.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_profile_selected, null),
                        null, null, null)
                // Each visit creates a new profile fragment, and the edit branch above reads this
                // reference.
                mProfileFragment = ProfileFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, mProfileFragment)
                        .commit()
            }
            R.id.menu_tv_history -> {
                // History resets the sort to 1 with the descending icon and shows the date, filter
                // and sort icons, matching the home screen.
                mSortValue = 1
                activity_home_iv_sort.setImageResource(R.drawable.ic_sort_des)
                activity_home_iv_date.visibility = View.VISIBLE
                activity_home_iv_filter.visibility = View.VISIBLE
                activity_home_iv_sort.visibility = View.VISIBLE
                activity_home_iv_edit.visibility = View.GONE
                activity_home_tv_title.setText(R.string.menu_history)
                menu_tv_history.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_history.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_bookings_selected, null),
                        null, null, null)

                mHistoryFragment = HistoryFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, mHistoryFragment)
                        .commit()
            }

            R.id.menu_tv_notifications -> {
                activity_home_iv_date.visibility = View.GONE
                activity_home_iv_filter.visibility = View.GONE
                activity_home_iv_sort.visibility = View.GONE
                activity_home_iv_edit.visibility = View.GONE
                activity_home_tv_title.setText(R.string.menu_notifications)
                menu_tv_notifications.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_notifications.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_notif_selected, null),
                        null, null, null)
                val notificationsFragment = NotificationsFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, notificationsFragment)
                        .commit()
            }

            R.id.menu_tv_settings -> {
                activity_home_iv_date.visibility = View.GONE
                activity_home_iv_filter.visibility = View.GONE
                activity_home_iv_sort.visibility = View.GONE
                activity_home_iv_edit.visibility = View.GONE
                activity_home_tv_title.setText(R.string.menu_settings)
                menu_tv_settings.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_settings.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_settings_selected, null),
                        null, null, null)
                val settingsFragment = SettingsFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, settingsFragment)
                        .commit()
            }

            R.id.menu_tv_support -> {
                activity_home_iv_date.visibility = View.GONE
                activity_home_iv_filter.visibility = View.GONE
                activity_home_iv_sort.visibility = View.GONE
                activity_home_iv_edit.visibility = View.GONE
                activity_home_tv_title.setText(R.string.menu_support)
                menu_tv_support.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_support.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_support_selected, null),
                        null, null, null)
                val supportFragment = SupportFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, supportFragment)
                        .commit()
            }

            R.id.menu_tv_schedule -> {
                // Schedule shows only the filter icon, and its filter options are the visit types.
                activity_home_iv_date.visibility = View.GONE
                activity_home_iv_filter.visibility = View.VISIBLE
                activity_home_iv_sort.visibility = View.GONE
                activity_home_iv_edit.visibility = View.GONE
                activity_home_tv_title.setText(R.string.menu_schedule)
                menu_tv_schedule.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
                menu_tv_schedule.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_schedule_selected, null),
                        null, null, null)
                mScheduleFragment = ScheduleFragment()
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_home_content_id, mScheduleFragment)
                        .commit()
            }
            // The scan result comes back in onActivityResult.
            R.id.menu_tv_scan ->
                qrScan!!.initiateScan()
            R.id.menu_tv_logout -> {
                // The logout request reaches the presenter only through the runnable handed to
                // showMessageFromBottom, not directly from this click.
                val cancelAction = Runnable { mPresenter.logoutUser() }
                showMessageFromBottom(getString(R.string.logout_message), true, getString(R.string.text_no),
                        getString(R.string.text_yes), null, cancelAction)
            }
        }
        // Runs after every click, toolbar icons included, and closes the drawer 200 milliseconds
        // later on the current thread's looper. When the drawer is already closed, this has no
        // visible effect.
        Handler().postDelayed({ drawer_layout.closeDrawer(GravityCompat.START) }, 200)
    }

    /**
     * Returns to the home list: sort reset to 1 with the descending icon, date, filter and sort
     * icons shown, edit hidden, the home row highlighted and a new HomeFragment put in the
     * container. It does not clear the other rows itself; onClick does that before calling it, and
     * onCreate calls it while nothing is highlighted yet.
     */
    fun showHomeFragment() {
        mSortValue = 1
        activity_home_iv_sort.setImageResource(R.drawable.ic_sort_des)
        activity_home_iv_date.visibility = View.VISIBLE
        activity_home_iv_filter.visibility = View.VISIBLE
        activity_home_iv_sort.visibility = View.VISIBLE
        activity_home_iv_edit.visibility = View.GONE
        activity_home_tv_title.setText(R.string.menu_home)
        menu_tv_home.setBackgroundColor(CommonUtil.getColor(this, R.color.menu_bg_color))
        menu_tv_home.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_home_selected, null),
                null, null, null)
        mHomeFragment = HomeFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.activity_home_content_id, mHomeFragment)
                .commit()
    }

    /**
     * Returns the seven screen rows to a transparent background and their unselected icons. The
     * scan and logout rows are not touched.
     */
    fun uncheckAllViews() {
        menu_tv_home.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_profile.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_history.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_notifications.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_schedule.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_settings.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))
        menu_tv_support.setBackgroundColor(CommonUtil.getColor(this, android.R.color.transparent))

        menu_tv_home.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_home, null),
                null, null, null)
        menu_tv_profile.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_profile, null),
                null, null, null)
        menu_tv_history.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_bookings, null),
                null, null, null)
        menu_tv_notifications.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_notif, null),
                null, null, null)
        menu_tv_schedule.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_schedule, null),
                null, null, null)
        menu_tv_settings.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_settings, null),
                null, null, null)
        menu_tv_support.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_menu_support, null),
                null, null, null)

    }

    /**
     * Flips the local duty flag and the switch icon in one step, so the two stay in step.
     */
    override fun changeStatus() {
        isOnDuty = !isOnDuty
        menu_iv_on_duty.setImageResource(if (isOnDuty) R.drawable.ic_switch_on else R.drawable.ic__switch__off)
    }

    /**
     * Clears stored data before starting the splash screen. NEW_TASK with CLEAR_TASK removes this
     * activity and everything else in the task, so back cannot return here.
     */
    override fun showLoginScreen() {
        Dependencies.clearData()
        startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Called by the filter dialog with the picked text. The filter is stored before anything else,
     * so it is kept even if a later lookup throws and the exception is only printed. Home and
     * history get the status code value looked up from the text.
     */
    override fun onListItemSelected(optionType: Int, selectedOption: String) {
        try {
            mSelectedFilter = selectedOption
            if (mHomeFragment.isVisible) {
                val mStatusCode = StatusCodes.getStatusCode(selectedOption)
                mHomeFragment.applyFilter(mStatusCode.statusCodeValue, selectedOption)
            } else if (::mScheduleFragment.isInitialized && mScheduleFragment.isVisible) {
                // The schedule's options are visit types; it keeps the slots of type value + 1.
                // On clear it gets the plain status code value.
                mScheduleFragment.applyFilter(VisitTypes.getStatusCode(selectedOption).visitTypeCode - 1,
                        selectedOption)
            } else {
                val mStatusCode = StatusCodes.getStatusCode(selectedOption)
                mHistoryFragment.applyFilter(mStatusCode.statusCodeValue, selectedOption)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same routing as onListItemSelected, but for a cleared choice; every branch, the schedule
     * included, looks up a status code rather than a visit type.
     */
    override fun onListItemClear(selectedOption: String) {
        try {
            mSelectedFilter = selectedOption
            if (mHomeFragment.isVisible) {
                val mStatusCode = StatusCodes.getStatusCode(selectedOption)
                mHomeFragment.applyFilter(mStatusCode.statusCodeValue, selectedOption)
            } else if (::mScheduleFragment.isInitialized && mScheduleFragment.isVisible) {
                val mStatusCode = StatusCodes.getStatusCode(selectedOption)
                mScheduleFragment.applyFilter(mStatusCode.statusCodeValue,
                        selectedOption)
            } else {
                val mStatusCode = StatusCodes.getStatusCode(selectedOption)
                mHistoryFragment.applyFilter(mStatusCode.statusCodeValue, selectedOption)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * DatePicker months start at 0, so the month is stored plus one, and month and day are padded
     * to two digits. Month index 2 and day 7 in year y give "y-03-07". The string goes to the home
     * list if it is visible, otherwise to history.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        mSelectedYear = year
        mSelectedMonth = month + 1
        mSelectedDate = dayOfMonth
        var mStrMonth = "" + mSelectedMonth
        var mStrDay = "" + dayOfMonth
        if (mSelectedMonth < 10)
            mStrMonth = "0$mSelectedMonth"
        if (mSelectedDate < 10)
            mStrDay = "0$mSelectedDate"
        if (mHomeFragment.isVisible)
            mHomeFragment.applyDateFilter("$mSelectedYear-$mStrMonth-$mStrDay")
        else
            mHistoryFragment.applyDateFilter("$mSelectedYear-$mStrMonth-$mStrDay")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult gives null for results that did not come from the scanner, so other
        // activity results pass through untouched. Null contents means nothing was read, for
        // instance when the scan is backed out of, and a toast is shown.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                Toast.makeText(this, "invalid_qr_code", Toast.LENGTH_LONG).show()
            } else {
                // The scanned text is opened as a link; if that throws JSONException, the raw text
                // is shown in a toast instead.
                try {
                    val mLink = result.contents
                    Utils.openLink(this, mLink)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this, result.contents, Toast.LENGTH_LONG).show()
                }

            }
        }
    }

    /**
     * Keeps the count and rebuilds the drawer header through setData, which does not display the
     * count.
     */
    fun refreshNotificationCount(count: Int) {
        notificationCount = count
        setData()
    }

    /**
     * Only shows the badge; hideNotificationDot is the only method in this class that hides it.
     */
    override fun handleNotification() {
        menu_tv_count.visibility = View.VISIBLE
    }

    fun hideNotificationDot() {
        menu_tv_count.visibility = View.GONE
    }

    /**
     * Re-checks the preference on every resume, so the badge appears if the preference has become
     * "1" since the last check.
     */
    override fun onResume() {
        super.onResume()
        if (Dependencies.getPrefIsNotification() == "1") {
            handleNotification()
        }
    }

    /**
     * Only booking and custom booking updates are forwarded, and only while the home list is
     * showing. Other types or screens are ignored, and any exception is printed.
     */
    override fun reloadData(type: String, id: String, status: String) {
        try {
            if (type == "booking" || type == "custom_booking") {
                if (mHomeFragment.isVisible) {
                    mHomeFragment.notifyFragNot(type, id, status)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
