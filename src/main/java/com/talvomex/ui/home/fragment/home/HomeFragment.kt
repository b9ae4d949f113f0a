/*
 * Shows the merchant's bookings in a vertical list with swipe-to-refresh, an empty-state text, and
 * status, date and sort settings kept in three fields that every load repeats. Lifecycle order
 * matters: onAttach stores the context, onCreate builds the presenter, and onViewCreated builds
 * the adapter and asks for the first page. The presenter answers through refreshListOfBookings or
 * showMessage, and scroll events pass it item counts so it can decide on another page. Public
 * methods let outside code change filters, patch statuses or drop rows.
 */
package com.talvomex.ui.home.fragment.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvomex.R
import com.talvomex.app.Constants
import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.details.DetailsActivity
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), HomeInterface.View,
    SwipeRefreshLayout.OnRefreshListener {

    // -1 means no status filter, so the presenter asks for its default set of statuses; with the
    // empty date and -1 sort, these are the defaults onResume restores.
    private var mAppliedStatusFilter:Int = -1
    private var mAppliedDateFilter:String = ""
    private var mSortValue:Int = -1

    companion object {
        /**
         * Assigned in onViewCreated, so reading it before the first view exists throws because it
         * is lateinit.
         */
        lateinit var insatance: HomeFragment
    }

    private lateinit var mPresenter: HomeInterface.PresenterImpl
        private lateinit var mContext: Context
        private lateinit var mAdapter: HomeAdapter
    // The fragment's own copy of the shown rows, used by notifyFragNot and updateAdapter; it holds
    // the same BookingDetails objects the presenter received, so edits to an item show in both
    // lists.
    private var bookingList = arrayListOf<BookingDetails>()

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_home, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            insatance = this

            initRecyclerView()
            home_srl_bookings.setOnRefreshListener(this)
            mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            mPresenter = HomePresenter(this)
            mPresenter.onAttach()
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
            mContext = context
        }

        override fun onDetach() {
            super.onDetach()
            // Paired with the presenter's onAttach in onCreate; the presenter's callbacks check
            // isViewAttached before touching this view.
            mPresenter.onDetach()
        }

        private fun initRecyclerView() {
            val layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            home_rv_bookings.layoutManager = layoutManager
            mAdapter = object : HomeAdapter(mContext) {
                override fun onItemClicked(bookingDetails: BookingDetails) {
                    // Request code 1 is matched in onActivityResult, which reloads the first page
                    // when the details screen returns RESULT_OK.
                    startActivityForResult(
                        Intent(
                            mContext, DetailsActivity::class.java
                        ).putExtra("intent_booking_details", bookingDetails), 1
                    )
                }

                override fun onHoldClick(bookingDetails: BookingDetails) {
                    // Only sends the new status to the server and leaves the list unchanged; the
                    // non-null assertion throws if the booking has no id.
                    mPresenter.updateStatus(bookingDetails.bookingId!!,"HOLD")
                }
            }
            home_rv_bookings.adapter = mAdapter
            setScrollListener()
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            onRefresh()
        }

    }

        private fun setScrollListener() {
            val linearLayoutManager = home_rv_bookings.layoutManager as LinearLayoutManager
            home_rv_bookings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Runs on every scroll step; the presenter returns at once unless the last
                    // item is visible, e.g. 20 items with position 19, and no page is pending.
                    val totalItemCount: Int = linearLayoutManager.getItemCount()
                    val lastVisibleItem: Int = linearLayoutManager.findLastVisibleItemPosition()
                    mPresenter.getBookings(true,false,totalItemCount,lastVisibleItem,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)
                }
            })
        }

        override fun showMessage() {
            home_tv_no_data.visibility = View.VISIBLE
            home_rv_bookings.visibility = View.GONE
            home_srl_bookings.isRefreshing = false

        }

        override fun refreshListOfBookings(listOfBookings: ArrayList<BookingDetails>) {
            // Cleared first so repeated pages don't duplicate rows; the adapter gets the
            // presenter's list itself, which after a next page holds all pages so far.
            bookingList.clear()
            home_tv_no_data.visibility = View.GONE
            home_rv_bookings.visibility = View.VISIBLE
            home_srl_bookings.isRefreshing = false
            bookingList.addAll(listOfBookings)
            mAdapter.setData(listOfBookings)
        }

    fun applyFilter(appliedFilterValue: Int, appliedFilterText: String) {
        mAppliedStatusFilter = appliedFilterValue
        mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)

    }

    fun applyDateFilter(selectedDate: String) {
        mAppliedDateFilter = selectedDate
        mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)

    }

    fun sortData(sortValue: Int) {
        mSortValue = sortValue
        mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)

    }

    override fun onRefresh() {
        // The swipe gesture shows its own spinner, so the loader is off; refreshListOfBookings or
        // showMessage stops it.
        mPresenter.getBookings(false,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)
     }

    fun notifyFragNot(type: String, bookingId: String, status: String) {
        try {
            // Every row with a matching id is updated; the status string must parse as an Int, or
            // the exception lands in the catch and the update stops.
            if (type.equals("booking")){
                if (bookingList.size > 0){
                    for (details in bookingList){
                        if (details.bookingId.equals(bookingId)){
                            details.status =status.toInt()
                        }
                    }
                    mAdapter.setData(bookingList)
                    mAdapter.notifyDataSetChanged()
                }
            }else if (type.equals("custom_booking")){
                home_srl_bookings.setOnRefreshListener(this)
                mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        Log.e("Called", "UpcomingFragment :::::::::::::::::::::::::")
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading so one request causes one reset; the adapter gets a
        // fresh empty list until the first page arrives.
        if (Constants.isReloadRequest){
            Constants.isReloadRequest = false
            mAppliedStatusFilter = -1
            mAppliedDateFilter = ""
            mSortValue = -1
            bookingList = arrayListOf()
            mAdapter.setData(bookingList)
            mPresenter.getBookings(true,true,0,0,mAppliedStatusFilter,mAppliedDateFilter,mSortValue)
        }
    }

    fun updateAdapter(bookingId: String, status: Int) {
        // Status 1 sets flagStatus on the first matching row; any other value removes that row.
        // Both then rebind the adapter to the fragment's copy.
        if (status ==1){
            for (i in 0 until bookingList.size){
                if (bookingList[i].bookingId.equals(bookingId)){
                    bookingList[i].flagStatus = status
                    break
                }
            }
        }else{
            for (i in 0 until bookingList.size){
                if (bookingList[i].bookingId.equals(bookingId)){
                    bookingList.removeAt(i)
                    break
                }
            }
        }
        mAdapter.setData(bookingList)
        mAdapter.notifyDataSetChanged()
    }
}
