/*
 * Builds and posts the booking/get request for booking history and pages through the results in
 * blocks of 20, keeping the gathered list and the paging state between calls. A first-start call
 * resets skip to 0. A scroll call moves skip ahead by 20 only when the last item is visible, no
 * page is pending and the previous page was full. A response either replaces the list, appends a
 * page, or leads to showMessage when a first page is empty. On an error, dropFailedPage rolls back
 * a failed page so that it is asked for again.
 */
package com.talvomex.ui.home.fragment.history

import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.data.BookingsResponse
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class HistoryPresenter(_view: HistoryInterface.View) : BasePresenter(), HistoryInterface.PresenterImpl {
    /**
     * True from a next-page request until its success or error; it blocks further page requests
     * and tells onSuccess to append.
     */
    private var mIsPaginationCalled: Boolean = false
    /**
     * Cleared when a page returns fewer than LIMIT_DATA items, and reset by every first-start
     * call.
     */
    private var mIsMoreDataAvailable: Boolean = true
    val LIMIT_DATA = 20
    private var mSkip: Int = 0
    private var view: HistoryInterface.View = _view
    private var mBookingsList: ArrayList<BookingDetails> = ArrayList<BookingDetails>()

    override fun getBookings(isLoaderRequired: Boolean, isFirstStart: Boolean, totalItemCount: Int, lastVisibleItem: Int, appliedFilterValue: Int, appliedDateFilter: String, sortValue: Int) {
        // With no network nothing is sent and no view method is called.
        if (CommonUtil.isNetworkAvailable()) {
            if (!isFirstStart) {
                // Load the next page only when the last item is visible and no page request is pending
                if (!mIsPaginationCalled && mIsMoreDataAvailable && totalItemCount == lastVisibleItem + 1) {
                    mIsPaginationCalled = true
                    mSkip += LIMIT_DATA
                } else {
                    return
                }
            } else {
                // Any first-start call (first load, filter, sort or refresh) starts paging again
                // from skip 0.
                mSkip = 0
                mIsMoreDataAvailable = true
                mIsPaginationCalled = false
            }
            if (isLoaderRequired)
                view.showLoading()
            val params: MutableMap<String, Any> = mutableMapOf<String, Any>(
                    "access_token" to Dependencies.getAccessToken(),
                    "user_type" to 2,
                    "merchant_id" to Dependencies.getUserDetails().merchantId,
                    "limit" to LIMIT_DATA,
                    "skip" to mSkip,
                    "sort_key" to "CREATION_TIME",
                    "sort_value" to sortValue
            )
            if (appliedFilterValue != -1)
                // A chosen status is sent on its own; -1 sends 4, 5 and 6 together.
                params["status"] = arrayOf(appliedFilterValue)
            else
                params["status"] = arrayOf(4, 5, 6)
            if (appliedDateFilter.length > 0) {
                // The same date string bounds both ends of the time range.
                params["start_time"] = appliedDateFilter
                params["end_time"] = appliedDateFilter
            }
            model.postData("booking/get", params, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        view.hideLoading()
                        val bookingHistoryResponse = response.toResponseModel(BookingsResponse::class.java)
                        // A non-empty first page replaces the stored list, and an empty first page
                        // falls through to showMessage.
                        if (bookingHistoryResponse.data.size > 0 && !mIsPaginationCalled) {
                            mBookingsList = bookingHistoryResponse.data
                            view.refreshListOfBookings(mBookingsList)
                        } else if (mIsPaginationCalled) {
                            // For example, a next page of 7 items gives 7 >= 20 as false, so later
                            // scrolls stop asking for more; a full page of 20 keeps paging on.
                            mIsMoreDataAvailable = bookingHistoryResponse.data.size >= LIMIT_DATA
                            mBookingsList.addAll(bookingHistoryResponse.data)
                            mIsPaginationCalled = false
                            view.refreshListOfBookings(mBookingsList)
                        } else {
                            view.showMessage()
                        }
                    }
                }

                override fun onError(message: String) {
                    // Runs before the attach check, so the paging state is rolled back even when
                    // no view is attached.
                    dropFailedPage()
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                override fun onError() {
                    dropFailedPage()
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })
        }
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
