package com.talvomex.ui.home.fragment.schedule

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvomex.R
import com.talvomex.data.ScheduleDetails
import com.talvomex.data.SlotDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.customview.DialogAvailability
import com.talvomex.util.CommonUtil
import kotlinx.android.synthetic.main.fragment_schedule.view.*

class ScheduleFragment : BaseFragment(), ScheduleInterface.View, View.OnClickListener,
    DialogAvailability.OnListItemClickListener {

    lateinit var mContext: Context

    private lateinit var mPresenter: ScheduleInterface.PresenterImpl
    private lateinit var mAdapter: ScheduleAdapter
    private lateinit var slotAvailabilities: SlotDetails
    private val scheduleDetails = arrayListOf<ScheduleDetails>()
    private val scheduleDetailsOrigin = arrayListOf<ScheduleDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built in onCreate, which runs before onViewCreated calls refreshData
        // and before onDetach uses it.
        mPresenter = SchedulePresenter(this)
        mPresenter.onAttach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate and onViewCreated, so mContext is set before the layout
        // manager, adapter and dialog need it.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_schedule, container, false)

    override fun onDetach() {
        super.onDetach()
        mPresenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners use view!!, which is non-null only from onCreateView until onDestroyView.
        // So this must run here and not in onCreate.
        setListeners()
        // The adapter must exist before refreshData, because setScheduleData calls
        // mAdapter.setData when the presenter returns results.
        initRecyclerView()
        refreshData()
    }

    private fun initRecyclerView() {
        view!!.schedule_rv_slots.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = object : ScheduleAdapter(mContext) {
            override fun onItemClicked(
                selectedDate: String,
                selectedTimeSlot: String,
                slotAvailability: SlotDetails
            ) {
                // The tapped slot is kept in a field so it outlives this click. The dialog is
                // given this fragment as its listener.
                slotAvailabilities = slotAvailability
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
        // At most four header slots exist, so entries past the fourth are ignored here. Slots
        // beyond the list size are not touched and keep their earlier text. An empty list changes
        // no labels but still reaches the adapter.
        if (listOfVisibleDates.size > 3) {
            // The pattern letters "MMM", "dd" and "EE" give a short month name, a two-digit day of
            // month and a short weekday name.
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

        // The copy is cleared before filling, so each call replaces the stored dates instead of
        // appending to them. The adapter below gets the caller's list, not this copy.
        scheduleDetailsOrigin.clear()
        scheduleDetailsOrigin.addAll(listOfVisibleDates)
        mAdapter.setData(listOfVisibleDates)
    }

    override fun refreshData() {
        // The request covers the range from today to one month ahead.
        mPresenter.getSchedule(
            CommonUtil.getCurrentDate("yyyy-MM-dd "),
            CommonUtil.getNextMonthDate("yyyy-MM-dd")
        )
    }

    fun setListeners() {
        // Both arrows are handled by this fragment's onClick.
        view!!.schedule_iv_next.setOnClickListener(this)
        view!!.schedule_iv_previous.setOnClickListener(this)
    }


    // Each entry is mapped through the single-item overload into a new list of the same order and
    // size. An empty input gives an empty list.
    fun covertDataLocal(listOfVisibleDates: ArrayList<ScheduleDetails>): ArrayList<ScheduleDetails> {
        return listOfVisibleDates.let { list ->
            val data = arrayListOf<ScheduleDetails>()
            for (k in list) {
                data.add(covertDataLocal(k))
            }
            return data
        }
    }

}
