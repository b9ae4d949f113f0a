/*
 * Shows a schedule as a four-date header and a list of time slots, and routes slot edits and date
 * paging through a presenter. onCreate builds the presenter. onViewCreated wires the arrow
 * buttons, builds the list and asks for one month of data. The presenter delivers dates through
 * setScheduleData, which fills the header, keeps an unfiltered copy and feeds the adapter. Tapping
 * a slot stores its details and opens DialogAvailability; its callback, updateAvailabilityStatus,
 * sends the stored slot back to the presenter. applyFilter rebuilds the list from the kept copy on
 * every call, so filters never stack.
 */
package com.talvomex.ui.home.fragment.schedule

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvomex.R
import com.talvomex.data.ScheduleDetails
import com.talvomex.data.SlotDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.customview.DialogAvailability
import com.talvomex.util.CommonUtil
import kotlinx.android.synthetic.main.fragment_schedule.view.*

class ScheduleFragment : BaseFragment(), ScheduleInterface.View, View.OnClickListener,
    DialogAvailability.OnListItemClickListener {

    // Set in onAttach and used by the layout manager, the adapter and the dialog; reading it
    // before onAttach throws UninitializedPropertyAccessException.
    lateinit var mContext: Context

    // Lives from onCreate, where it is built and attached, to onDetach, where it is detached.
    private lateinit var mPresenter: ScheduleInterface.PresenterImpl
    // Built in initRecyclerView; setScheduleData and applyFilter both need it to exist before they
    // run.
    private lateinit var mAdapter: ScheduleAdapter
    // Details of the slot last tapped, kept until the dialog reports a choice;
    // updateAvailabilityStatus needs a tap to have set it first, or it throws.
    private lateinit var slotAvailabilities: SlotDetails
    // Working list that applyFilter replaces with a fresh deep copy on each call, so it never
    // holds results from an earlier filter.
    private var scheduleDetails = arrayListOf<ScheduleDetails>()
    /**
     * This holds the unfiltered source that every applyFilter call rebuilds from.
     */
    private val scheduleDetailsOrigin = arrayListOf<ScheduleDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment passes itself as the view, so the presenter's results come back through the
        // ScheduleInterface.View methods here.
        mPresenter = SchedulePresenter(this)
        mPresenter.onAttach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate and onCreateView, so the context is ready by the time the
        // list and dialogs need it.
        mContext = context
    }

    // Inflated with attachToRoot false because the fragment manager adds the returned view to the
    // container itself.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_schedule, container, false)

    override fun onDetach() {
        super.onDetach()
        // Pairs with the presenter's onAttach call in onCreate.
        mPresenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initRecyclerView must run before refreshData, since a result reaching
        // setScheduleData calls mAdapter.setData and needs the adapter to exist.
        setListeners()
        initRecyclerView()
        refreshData()
    }

    // Uses view!!, so it is only valid after onCreateView has returned a view.
    private fun initRecyclerView() {
        view!!.schedule_rv_slots.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // An anonymous subclass, so the adapter's row taps land in this fragment without a
        // separate listener type.
        mAdapter = object : ScheduleAdapter(mContext) {
            override fun onItemClicked(
                selectedDate: String,
                selectedTimeSlot: String,
                slotAvailability: SlotDetails
            ) {
                // Stored before the dialog opens, because the dialog's callback only passes date,
                // time slot, status and type, and the slot details must be added back from here.
                slotAvailabilities = slotAvailability
                // The fragment is the dialog's listener, so the user's choice comes back as a call
                // to updateAvailabilityStatus.
                DialogAvailability(mContext).show(
                    selectedDate, selectedTimeSlot,
                    this@ScheduleFragment
                )
            }
        }
        view!!.schedule_rv_slots.adapter = mAdapter
    }


    // Fills the month, date and day header labels for up to four visible dates.
    override fun setScheduleData(listOfVisibleDates: ArrayList<ScheduleDetails>) {
        // More than three dates fills all four columns and ignores the rest, e.g. six dates set
        // headers from indices 0 to 3 while the adapter still gets all six. With fewer dates, only
        // that many columns are written and the rest keep their earlier text; with an empty list,
        // no header label changes.
        if (listOfVisibleDates.size > 3) {
            // The patterns give the abbreviated month ("MMM"), the two-digit day of the month
            // ("dd") and the abbreviated weekday ("EE") for each column.
            view!!.schedule_tv_month_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "MMM", false)
            view!!.schedule_tv_month_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "MMM", false)
            view!!.schedule_tv_month_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "MMM", false)
            view!!.schedule_tv_month_4.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[3].date, "MMM", false)

            view!!.schedule_tv_date_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "dd", false)
            view!!.schedule_tv_date_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "dd", false)
            view!!.schedule_tv_date_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "dd", false)
            view!!.schedule_tv_date_4.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[3].date, "dd", false)

            view!!.schedule_tv_day_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "EE", false)
            view!!.schedule_tv_day_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "EE", false)
            view!!.schedule_tv_day_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "EE", false)
            view!!.schedule_tv_day_4.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[3].date, "EE", false)

        } else if (listOfVisibleDates.size == 3) {
            view!!.schedule_tv_month_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "MMM", false)
            view!!.schedule_tv_month_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "MMM", false)
            view!!.schedule_tv_month_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "MMM", false)

            view!!.schedule_tv_date_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "dd", false)
            view!!.schedule_tv_date_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "dd", false)
            view!!.schedule_tv_date_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "dd", false)

            view!!.schedule_tv_day_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "EE", false)
            view!!.schedule_tv_day_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "EE", false)
            view!!.schedule_tv_day_3.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[2].date, "EE", false)

        } else if (listOfVisibleDates.size == 2) {
            view!!.schedule_tv_month_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "MMM", false)
            view!!.schedule_tv_month_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "MMM", false)

            view!!.schedule_tv_date_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "dd", false)
            view!!.schedule_tv_date_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "dd", false)

            view!!.schedule_tv_day_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "EE", false)
            view!!.schedule_tv_day_2.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[1].date, "EE", false)

        } else if (listOfVisibleDates.size == 1) {
            view!!.schedule_tv_month_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "MMM", false)

            view!!.schedule_tv_date_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "dd", false)

            view!!.schedule_tv_day_1.text =
                CommonUtil.changeDateFromLOcalFormat(listOfVisibleDates[0].date, "EE", false)

        }

        // The kept copy holds the same ScheduleDetails objects as the list given to the adapter,
        // not copies; applyFilter deep-copies it before changing anything, so the kept data stays
        // whole.
        scheduleDetailsOrigin.clear()
        scheduleDetailsOrigin.addAll(listOfVisibleDates)
        // The adapter gets the caller's list instance itself.
        mAdapter.setData(listOfVisibleDates)
    }

    override fun refreshData() {
        // Asks for the range from today to the same day next month, both as yyyy-MM-dd strings.
        mPresenter.getSchedule(
            CommonUtil.getCurrentDate("yyyy-MM-dd"),
            CommonUtil.getNextMonthDate("yyyy-MM-dd")
        )
    }

    // Uses view!!, so it must run after onCreateView; the fragment itself handles both arrows in
    // onClick.
    fun setListeners() {
        view!!.schedule_iv_next.setOnClickListener(this)
        view!!.schedule_iv_previous.setOnClickListener(this)
    }


    // Deep-copies each day through the single-item overload and returns a new list of the same
    // size and order; an empty input gives an empty list.
    fun covertDataLocal(listOfVisibleDates: ArrayList<ScheduleDetails>): ArrayList<ScheduleDetails> {
        // The return inside the let block returns from the whole function, not just the lambda.
        return listOfVisibleDates.let { list ->
            val data = arrayListOf<ScheduleDetails>()
            for (k in list) {
                data.add(covertDataLocal(k))
            }
            return data
        }
    }

    // A deep copy of one day through JSON, so the returned entry shares no slot objects with the
    // given one.
    fun covertDataLocal(scheduleDetails: ScheduleDetails): ScheduleDetails {
        val gson = Gson()
        // The round trip goes through Gson's field reflection, so fields that Gson skips, such as
        // transient ones, come back as default values in the copy.
        return gson.fromJson(gson.toJson(scheduleDetails), ScheduleDetails::class.java)
    }

    override fun onClick(v: View) {

        // Only the next and previous arrows are handled; clicks from any other view fall through
        // and do nothing.
        when (v.id) {
            R.id.schedule_iv_next -> {
                mPresenter.showSlotsForNextDate()
            }

            R.id.schedule_iv_previous -> {
                mPresenter.showSlotsForPreviousDate()
            }
        }

    }

    // Called by DialogAvailability after a slot tap; it pairs the dialog's choice with the slot
    // details stored in onItemClicked.
    override fun updateAvailabilityStatus(selectedDate: String, selectedTimeSlot: String, availabilityStatus: Int, appointmentType: Int) {

        // Logs the chosen time slot at error level under the tag "slote utc".
        Log.e("slote utc", selectedTimeSlot)

        // The presenter gets the details stored at tap time, so a second tap before the dialog
        // reports replaces the slot that is sent.
        mPresenter.updateAvailability(selectedDate, selectedTimeSlot, availabilityStatus, appointmentType, slotAvailabilities)

    }

    /**
     * Rebuilds the shown schedule from a deep copy of the original list. A filter value of -1 shows
     * every slot; otherwise each slot whose appointment type is not (filter value + 1) is cleared.
     */
    fun applyFilter(appliedFilterValue: Int, appliedFilterText: String) {


        // Reads the first element, so an empty kept list throws IndexOutOfBoundsException here;
        // setScheduleData must have delivered at least one day first.
        Log.i("t",scheduleDetailsOrigin[0].date)

        val gson = Gson()
        // TypeToken keeps the generic element type, so Gson builds ScheduleDetails objects rather
        // than plain maps. The fresh copy lets filters not stack: filter 0 then filter 1 starts
        // from the full data the second time, not from what filter 0 left.
        scheduleDetails = gson.fromJson(gson.toJson(scheduleDetailsOrigin), object : TypeToken<ArrayList<ScheduleDetails>>() {}.getType())

        when (appliedFilterValue) {
            -1 -> {

                // -1 shows the fresh copy unchanged, so every slot comes back after an earlier
                // filter.
                mAdapter.setData(scheduleDetails)
            }
            else -> {

                // Each of the 49 half-hour slots, from slot0000 to slot2400, is kept only if its
                // appointmentType equals the filter value plus one. With filter value 1, a slot of
                // type 2 stays and a slot of type 1 is set to null. A slot that is already null
                // gives a null type, which is not equal, so it is set to null again and nothing
                // changes.
                for (i in scheduleDetails.indices) {
                    if (scheduleDetails[i].slotAvailability.slot0000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0000 = null
                    if (scheduleDetails[i].slotAvailability.slot0030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0030 = null
                    if (scheduleDetails[i].slotAvailability.slot0100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0100 = null
                    if (scheduleDetails[i].slotAvailability.slot0130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0130 = null
                    if (scheduleDetails[i].slotAvailability.slot0200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0200 = null
                    if (scheduleDetails[i].slotAvailability.slot0230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0230 = null
                    if (scheduleDetails[i].slotAvailability.slot0300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0300 = null
                    if (scheduleDetails[i].slotAvailability.slot0330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0330 = null
                    if (scheduleDetails[i].slotAvailability.slot0400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0400 = null
                    if (scheduleDetails[i].slotAvailability.slot0430?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0430 = null
                    if (scheduleDetails[i].slotAvailability.slot0500?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0500 = null
                    if (scheduleDetails[i].slotAvailability.slot0530?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0530 = null
                    if (scheduleDetails[i].slotAvailability.slot0600?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0600 = null
                    if (scheduleDetails[i].slotAvailability.slot0630?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0630 = null
                    if (scheduleDetails[i].slotAvailability.slot0700?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0700 = null
                    if (scheduleDetails[i].slotAvailability.slot0730?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0730 = null
                    if (scheduleDetails[i].slotAvailability.slot0800?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0800 = null
                    if (scheduleDetails[i].slotAvailability.slot0830?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0830 = null
                    if (scheduleDetails[i].slotAvailability.slot0900?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0900 = null
                    if (scheduleDetails[i].slotAvailability.slot0930?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot0930 = null
                    if (scheduleDetails[i].slotAvailability.slot1000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1000 = null
                    if (scheduleDetails[i].slotAvailability.slot1030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1030 = null
                    if (scheduleDetails[i].slotAvailability.slot1100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1100 = null
                    if (scheduleDetails[i].slotAvailability.slot1130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1130 = null
                    if (scheduleDetails[i].slotAvailability.slot1200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1200 = null
                    if (scheduleDetails[i].slotAvailability.slot1230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1230 = null
                    if (scheduleDetails[i].slotAvailability.slot1300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1300 = null
                    if (scheduleDetails[i].slotAvailability.slot1330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1330 = null
                    if (scheduleDetails[i].slotAvailability.slot1400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1400 = null
                    if (scheduleDetails[i].slotAvailability.slot1430?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1430 = null
                    if (scheduleDetails[i].slotAvailability.slot1500?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1500 = null
                    if (scheduleDetails[i].slotAvailability.slot1530?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1530 = null
                    if (scheduleDetails[i].slotAvailability.slot1600?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1600 = null
                    if (scheduleDetails[i].slotAvailability.slot1630?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1630 = null
                    if (scheduleDetails[i].slotAvailability.slot1700?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1700 = null
                    if (scheduleDetails[i].slotAvailability.slot1730?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1730 = null
                    if (scheduleDetails[i].slotAvailability.slot1800?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1800 = null
                    if (scheduleDetails[i].slotAvailability.slot1830?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1830 = null
                    if (scheduleDetails[i].slotAvailability.slot1900?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1900 = null
                    if (scheduleDetails[i].slotAvailability.slot1930?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot1930 = null
                    if (scheduleDetails[i].slotAvailability.slot2000?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2000 = null
                    if (scheduleDetails[i].slotAvailability.slot2030?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2030 = null
                    if (scheduleDetails[i].slotAvailability.slot2100?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2100 = null
                    if (scheduleDetails[i].slotAvailability.slot2130?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2130 = null
                    if (scheduleDetails[i].slotAvailability.slot2200?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2200 = null
                    if (scheduleDetails[i].slotAvailability.slot2230?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2230 = null
                    if (scheduleDetails[i].slotAvailability.slot2300?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2300 = null
                    if (scheduleDetails[i].slotAvailability.slot2330?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2330 = null
                    if (scheduleDetails[i].slotAvailability.slot2400?.appointmentType != appliedFilterValue + 1) scheduleDetails[i].slotAvailability.slot2400 = null

                }
                // The adapter shows the filtered copy while scheduleDetailsOrigin stays whole, so
                // the next call starts again from the full data.
                mAdapter.setData(scheduleDetails)
            }
        }
    }

}
