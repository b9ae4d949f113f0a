/*
 * Loads bookings from the server page by page and sends status updates, reporting back to the home
 * view. getBookings either resets paging for a first load or, on scroll calls, decides from the
 * item counts whether to request the next block of LIMIT_DATA items. The skip value and the
 * pending and more-data flags carry that decision from the request to its success or error
 * callback. Success replaces or extends mBookingsList and hands it to the view, and an error rolls
 * back a pending page.
 */
package com.talvomex.ui.home.fragment.home

import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.data.BookingsResponse
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class HomePresenter (_view: HomeInterface.View) : BasePresenter(),
    HomeInterface.PresenterImpl {

    /**
     * True from the moment a next-page request is sent until its response or error, so scroll
     * calls in between return early and onSuccess knows to append rather than replace.
     */
    private var mIsPaginationCalled = false
    private var mSkip: Int = 0
    private var view: HomeInterface.View = _view
    /**
     * Set false when a next page returns fewer than LIMIT_DATA items, which stops scroll loads
     * until a first load resets it.
     */
    private var mIsMoreDataAvailable: Boolean = true
    val LIMIT_DATA = 20
    private var mBookingsList = arrayListOf<BookingDetails>()
    override fun getBookings(isLoaderRequired:Boolean,isFirstStart:Boolean,totalItemCount:Int,lastVisibleItem:Int,appliedFilterValue:Int,appliedDateFilter:String,sortValue:Int) {
        // Without a network nothing happens: no loader, no request and no view call.
        if (CommonUtil.isNetworkAvailable()) {
            //start pagination code
            if (!isFirstStart){
                if (!mIsPaginationCalled && mIsMoreDataAvailable) {
                    // Only a scroll that shows the last item asks for a page: with 40 items loaded
                    // and position 39 visible, skip moves from 20 to 40.
                    if (totalItemCount == lastVisibleItem + 1) {
                        mIsPaginationCalled = true
                        mSkip += LIMIT_DATA
                    }else{
                        return
                    }
                }else{
                    return
                }
            }else{
                // Filter, sort, refresh and resume loads from the fragment all pass isFirstStart
                // true, so paging restarts at skip 0.
                mSkip = 0
                mIsMoreDataAvailable = true
                mIsPaginationCalled = false
            }
            //end pagination code

            if (isLoaderRequired) view.showLoading()
            val map: MutableMap<String, Any> =
                mutableMapOf<String, Any>(
                    "access_token" to Dependencies.getAccessToken(),
                    "user_type" to 2,
                    "merchant_id" to Dependencies.getUserDetails().merchantId,
                    "limit" to LIMIT_DATA,
                    "skip" to mSkip,
                    "sort_key" to "CREATION_TIME",
                    "sort_value" to sortValue
                )
            // -1 means no status filter, and the request lists a fixed set of statuses instead.
            if (appliedFilterValue != -1){
                map["status"] = arrayOf(appliedFilterValue)
            }else{
                map["status"] = arrayOf(1,2,3,7,8,9)
            }
            // A date filter becomes a one-day range: the same date string with T00:00:00 and
            // T23:59:00 appended.
            if (appliedDateFilter.length>0){
                map["start_time"] = "${appliedDateFilter}T00:00:00"
                map["end_time"] = "${appliedDateFilter}T23:59:00"
            }
            model.postData("booking/get",
                map, object : BaseInterface.Model.ApiListener {
                    override fun onSuccess(response: CommonResponse) {
                        if (isViewAttached()){
                            view.hideLoading()
                            val responseData = response.toResponseModel(
                                BookingsResponse::class.java
                            )
                            // An empty first page shows the empty-state message; a short first
                            // page leaves mIsMoreDataAvailable true, so scrolling to its end still
                            // asks once for skip 20.
                            if (responseData.data.size >0 && !mIsPaginationCalled){
                                mBookingsList  = responseData.data
                                view.refreshListOfBookings(mBookingsList)
                            }else if(mIsPaginationCalled){
                                if (responseData.data.size < LIMIT_DATA) {
                                    mIsMoreDataAvailable = false
                                } else {
                                    mIsMoreDataAvailable = true

                                }
                                // Appends to the list the view already holds; an empty page still
                                // refreshes the view and clears the pending flag.
                                mBookingsList.addAll(responseData.data)
                                mIsPaginationCalled = false
                                view.refreshListOfBookings(mBookingsList)
                            }else{
                                view.showMessage()
                            }
                        }
                    }

                    override fun onError(message: String) {
                        dropFailedPage()
                        if (isViewAttached()){
                            view.hideLoading()
                            view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                        }
                    }
                    override fun onError() {
                        dropFailedPage()
                        if (isViewAttached()){
                            view.hideLoading()
                            view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                        }
                    }
                })
        }
    }

    /**
     * Shows the loader and clears it on reply; the list is not reloaded, so the view's rows keep
     * their old status until another load.
     */
    override fun updateStatus(bookingId: String,newStatus: String){
        view.showLoading()
        val map: MutableMap<String, Any> =
            mutableMapOf<String, Any>(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "booking_id" to bookingId,
                "status" to newStatus
            )
        model.postData("booking/update_status",
            map, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        view.hideLoading()
                    }
                }

                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                override fun onError() {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })

    }

    /**
     * A failed next-page request clears the pending flag and moves skip back, so the page is
     * asked for again at the next scroll.
     */
    private fun dropFailedPage() {
        if (mIsPaginationCalled) {
            mIsPaginationCalled = false
            mSkip -= LIMIT_DATA
        }
    }
}
