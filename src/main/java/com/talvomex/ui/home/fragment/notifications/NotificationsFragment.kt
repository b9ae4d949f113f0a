/*
 * Shows the notifications screen and hands every user action to a NotificationsPresenter.
 * Lifecycle order matters: onAttach stores the context, onCreate builds the presenter, and
 * onViewCreated sets up the RecyclerView before asking for the first page, since the adapter and
 * scroll listener need both. Each scroll event forwards the adapter's item count and the last
 * visible position so the presenter can decide whether to fetch the next page. Accept/Reject taps
 * become status updates. The presenter answers through showMessage for an empty result or
 * refreshListOfNotifications with the full list.
 */
package com.talvomex.ui.home.fragment.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.data.NotificationDetails
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.home.HomeActivity
import kotlinx.android.synthetic.main.fragment_notifications.view.*

class NotificationsFragment : BaseFragment(), NotificationsInterface.View {

    lateinit var mContext: Context
    private lateinit var mAdapter: NotificationsAdapter
    private lateinit var mPresenter: NotificationsInterface.PresenterImpl

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // true starts from skip 0, and the two counts are ignored on a first start.
        mPresenter.getNotifications(true, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = NotificationsPresenter(this)
        mPresenter.onAttach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the mPresenter.onAttach call made in onCreate.
        mPresenter.onDetach()
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(
            mContext, LinearLayoutManager.VERTICAL, false
        )

        requireView().notifications_rv_facts.layoutManager = linearLayoutManager
        mAdapter = object : NotificationsAdapter(mContext) {
            // Maps the adapter's boolean to the status text the server call sends.
            override fun changeBookingStatus(bookingId: String, isAccept: Boolean) {
                mPresenter.updateStatus(
                    bookingId, if (isAccept) "ACCEPTED" else "REJECTED"
                )
            }
        }
        requireView().notifications_rv_facts.adapter = mAdapter
        setScrollListener()
    }

    private fun setScrollListener() {
        var linearLayoutManager =
            requireView().notifications_rv_facts.layoutManager as LinearLayoutManager
        requireView().notifications_rv_facts.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Despite its name this is the adapter's total item count. With 20 rows and row 19
                // the last visible, the presenter sees 20 == 19 + 1 and loads the next page;
                // otherwise it returns at once.
                var visibleItemCount = linearLayoutManager.getItemCount()
                var lastItem = linearLayoutManager.findLastVisibleItemPosition()

                mPresenter.getNotifications(false, visibleItemCount, lastItem)
            }
        })
    }

    override fun showMessage() {
        requireView().notifications_tv_no_data.visibility = View.VISIBLE
        requireView().notifications_rv_facts.visibility = View.GONE
    }


    override fun refreshListOfNotifications(listOfNotifications: ArrayList<NotificationDetails>) {
        requireView().notifications_tv_no_data.visibility = View.GONE
        requireView().notifications_rv_facts.visibility = View.VISIBLE
        // The empty text is hidden first because an earlier showMessage may have hidden the list.
        // The host activity must be a HomeActivity, or the cast on the next line throws.
        mAdapter.setData(listOfNotifications)
        (activity as HomeActivity).hideNotificationDot();
    }
}
