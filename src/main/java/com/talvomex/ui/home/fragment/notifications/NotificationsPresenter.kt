/*
 * Fetches notifications in pages of LIMIT_DATA and changes booking status through the model's
 * postData, sending results back to the view. Paging state lives in three fields: mSkip is the
 * offset sent to the server, mIsPaginationCalled marks a next-page request in flight, and
 * mIsMoreDataAvailable stops requests once a short page arrives. A first start resets all three
 * and replaces the list. A next page appends to the same list the adapter holds. A successful
 * status change reloads from the first page.
 */
package com.talvomex.ui.home.fragment.notifications

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.NotificationDetails
import com.talvomex.data.NotificationResponse
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

class NotificationsPresenter(_view: NotificationsInterface.View) : BasePresenter(),
    NotificationsInterface.PresenterImpl {

    private var view = _view
    private var mNotificationsList = arrayListOf<NotificationDetails>()

    /**
     * Page size: sent as limit and used as the step for skip.
     */
    val LIMIT_DATA = 20

    // For Pagination
    private var mIsMoreDataAvailable: Boolean = true
    private var mSkip: Int = 0
    private var mIsPaginationCalled: Boolean = false

    override fun getNotifications(isFirstStart: Boolean, totalItemCount: Int, lastVisibleItem: Int) {
        // With no network the call does nothing, not even an error message.
        if (CommonUtil.isNetworkAvailable()) {

            if (!isFirstStart) {
                // A scroll event is ignored when a page is already in flight, when the last page
                // was short, or when the last visible row isn't the final item.
                if (mIsPaginationCalled
                    || !mIsMoreDataAvailable
                    || totalItemCount != lastVisibleItem + 1
                ) {
                    return
                }

                mIsPaginationCalled = true
                // With 20 rows loaded, skip goes from 0 to 20, so the request asks for rows 20 to
                // 39.
                mSkip += LIMIT_DATA
            } else {
                mSkip = 0
                mIsMoreDataAvailable = true
                mIsPaginationCalled = false
            }

            view.showLoading()
            val map = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "limit" to LIMIT_DATA,
                "skip" to mSkip
            )

            model.postData("notification/get",
                map, object : BaseInterface.Model.ApiListener {
                    override fun onSuccess(response: CommonResponse) {
                        if (isViewAttached()) {
                            view.hideLoading()
                            val data = response.toResponseModel(NotificationResponse::class.java)

                            // A first page with rows replaces the list, and an empty first page
                            // falls through to showMessage. mIsMoreDataAvailable isn't set here,
                            // so a short first page still allows one next-page request, which
                            // returns empty and then stops paging.
                            if (data.data.size > 0 && !mIsPaginationCalled) {
                                mNotificationsList = data.data
                                view.refreshListOfNotifications(mNotificationsList)

                            } else if (mIsPaginationCalled) {
                                //set data
                                mIsMoreDataAvailable = data.data.size >= LIMIT_DATA
                                // A page of 20 keeps paging open and a page of 7 closes it.
                                // Appending changes the list the adapter already holds, and the
                                // refresh below redraws it.
                                mNotificationsList.addAll(data.data)

                                mIsPaginationCalled = false
                                view.refreshListOfNotifications(mNotificationsList)
                            } else {
                                view.showMessage()
                            }
                        }
                    }

                    override fun onError(message: String) {
                        // Rolls back page state before the view check, so it is restored even when
                        // the view has gone.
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

    override fun updateStatus(bookingId: String, newStatus: String) {
        view.showLoading()
        val map = mutableMapOf(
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
                        // Reloads from the first page so the changed booking's row shows its new
                        // status.
                        getNotifications(true, 0, 0)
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
