/*
 * Shows booking history in a swipe-to-refresh list and leaves every load to a HistoryPresenter.
 * The presenter calls back showMessage for an empty first page, or refreshListOfBookings with the
 * full list so far. Android calls onAttach, onCreate and onViewCreated in that order, so the
 * context, the presenter, and then the list and first load are set up in turn. Filters and sort
 * are kept here and sent with each request: changing them or pulling to refresh starts again at
 * the first page, and scrolling asks for later pages.
 */
package com.talvomex.ui.home.fragment.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.details.DetailsActivity
import kotlinx.android.synthetic.main.fragment_history.*

class HistoryFragment : BaseFragment(), HistoryInterface.View, SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Set to the fragment in each onViewCreated, so it holds the most recently created view;
         * reading it before any view exists throws UninitializedPropertyAccessException.
         */
        lateinit var insatance: HistoryFragment
    }

    lateinit var mContext: Context
    private lateinit var mPresenter: HistoryInterface.PresenterImpl
    private lateinit var mAdapter: HistoryAdapter
    // -1 means no status filter, and the presenter then asks for statuses 4, 5 and 6.
    private var mAppliedStatusFilter: Int = -1
    // Empty means no date filter; a non-empty value is sent as both the start and the end time.
    private var mAppliedDateFilter: String = ""
    private var mSortValue: Int = 1
    // The fragment's own copy of the shown bookings, filled by refreshListOfBookings and edited in
    // place by updateAdapter.
    private var bookingList = ArrayList<BookingDetails>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        insatance = this

        initRecyclerView()
        history_srl_bookings.setOnRefreshListener(this)
        // The first load shows the loader and resets paging to skip 0, using the current filters
        // and sort.
        mPresenter.getBookings(true, true, 0, 0, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = HistoryPresenter(this)
        mPresenter.onAttach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        mPresenter.onDetach()
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        history_rv_bookings.layoutManager = linearLayoutManager

        mAdapter = object : HistoryAdapter(mContext) {
            override fun onItemClicked(bookingDetails: BookingDetails) {
                // putExtra takes the booking under intent_booking_details, which needs
                // BookingDetails to be Parcelable or Serializable.
                startActivity(Intent(mContext, DetailsActivity::class.java).putExtra("intent_booking_details", bookingDetails))
            }
        }
        history_rv_bookings.adapter = mAdapter

        setScrollListener()
    }

    private fun setScrollListener() {
        val linearLayoutManager = history_rv_bookings.layoutManager as LinearLayoutManager
        history_rv_bookings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = linearLayoutManager.itemCount
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // Runs on every scroll event, and the presenter decides whether to load. For
                // example, with 20 items and position 19 visible, 20 == 19 + 1, so the next page
                // is asked for at skip 20.
                mPresenter.getBookings(true, false, totalItemCount, lastVisibleItem, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
            }
        })
    }

    override fun showMessage() {
        history_tv_no_data.visibility = View.VISIBLE
        history_rv_bookings.visibility = View.GONE
        history_srl_bookings.isRefreshing = false
    }

    override fun refreshListOfBookings(listOfBookings: ArrayList<BookingDetails>) {
        history_tv_no_data.visibility = View.GONE
        history_rv_bookings.visibility = View.VISIBLE
        history_srl_bookings.isRefreshing = false
        // Copying into bookingList keeps it a separate list, so later removals in updateAdapter
        // don't touch the presenter's list.
        bookingList.clear()
        bookingList.addAll(listOfBookings)
        mAdapter.setData(listOfBookings)
    }

    fun applyFilter(appliedFilterValue: Int, appliedFilterText: String) {
        mAppliedStatusFilter = appliedFilterValue
        // Each filter or sort change restarts at the first page with the loader shown.
        mPresenter.getBookings(true, true, 0, 0, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
    }

    fun applyDateFilter(selectedDate: String) {
        mAppliedDateFilter = selectedDate
        mPresenter.getBookings(true, true, 0, 0, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
    }

    fun sortData(sortValue: Int) {
        mSortValue = sortValue
        mPresenter.getBookings(true, true, 0, 0, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
    }

    override fun onRefresh() {
        // Passes false for the loader, so showLoading isn't called on a pull; the swipe spinner is
        // cleared by showMessage or refreshListOfBookings.
        mPresenter.getBookings(false, true, 0, 0, mAppliedStatusFilter, mAppliedDateFilter, mSortValue)
    }

    // Status 1 updates the booking's flag; any other status removes the booking from the list
    fun updateAdapter(bookingId: String, status: Int) {
        if (status == 1) {
            // Only the first case-sensitive id match is changed, and an unknown id leaves the list
            // as it was.
            for (i in 0..bookingList.size - 1) {
                if (bookingList[i].bookingId.equals(bookingId, false)) {
                    bookingList[i].flagStatus = status
                    break
                }
            }
        } else {
            for (i in 0..bookingList.size - 1) {
                if (bookingList[i].bookingId.equals(bookingId, false)) {
                    // Breaking right after removeAt stops the loop before it reads indices that
                    // have shifted.
                    bookingList.removeAt(i)
                    break
                }
            }
        }
        mAdapter.setData(bookingList)
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
