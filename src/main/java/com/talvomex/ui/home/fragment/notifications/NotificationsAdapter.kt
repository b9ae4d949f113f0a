/*
 * Binds notification rows for a RecyclerView: each row shows the patient name, the message, the
 * booking date and time, an unread marker, and Accept/Reject buttons for pending booking requests.
 * setData keeps the caller's ArrayList itself, not a copy, so later changes to that list show up
 * at the next notify. Button taps go to changeBookingStatus, which a subclass must supply.
 */
package com.talvomex.ui.home.fragment.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.data.NotificationDetails
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

abstract class NotificationsAdapter(context: Context) :
    RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    var mContext = context
    var mListOfNotifications = arrayListOf<NotificationDetails>()

    /**
     * Receives the tapped row's booking_id, with true for Accept and false for Reject; the adapter
     * makes no network call itself.
     */
    abstract fun changeBookingStatus(bookingId:String, isAccept:Boolean)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivUnread: AppCompatImageView = itemView.findViewById(R.id.item_notification_iv_unread)
        val tvHeader: AppCompatTextView = itemView.findViewById(R.id.item_notification_tv_header)
        val tvMessage: AppCompatTextView = itemView.findViewById(R.id.item_notification_tv_message)
        val tvTime: AppCompatTextView = itemView.findViewById(R.id.item_notification_tv_time)
        val llButton: LinearLayoutCompat = itemView.findViewById(R.id.item_notification_ll_buttons)
        val btnAccept: AppCompatButton = itemView.findViewById(R.id.item_notification_btn_accept)
        val btnReject: AppCompatButton = itemView.findViewById(R.id.item_notification_btn_reject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_notifications, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mListOfNotifications.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mListOfNotifications[position]
        holder.tvHeader.text = String.format(
            "%s %s", item.bookingDetails?.patient?.firstName, item.bookingDetails?.patient?.lastName
        )
        holder.tvMessage.text = item.message
        // The same bookingTime is formatted twice, once with the date pattern and once with the
        // 12-hour clock pattern, giving text shaped as date ( time ).
        holder.tvTime.text = String.format(
            "%s ( %s )", CommonUtil.changeDateFromISOFormat(
                item.bookingDetails?.bookingTime, "MMMM dd, yyyy", true
            ),
            CommonUtil.changeDateFromISOFormat(
                item.bookingDetails?.bookingTime, "hh:mm aa", true
            )
        )

        // Only an isRead of exactly 0 shows the marker. Both branches set visibility because a
        // recycled holder keeps whatever the previous row left.
        if (item.isRead == 0) {
            holder.ivUnread.visibility = View.VISIBLE
        } else {
            holder.ivUnread.visibility = View.GONE
        }

        // Only these two event types can carry Accept/Reject buttons.
        val isRequest = item.eventType.equals("NEW_BOOKING_REQUEST")
                || item.eventType.equals("NEW_CUSTOM_BOOKING_REQUEST")

        // Buttons appear only for a request whose booking status still equals the pending code.
        // After a status change reloads the list, that row no longer matches and its buttons hide.
        if (isRequest && item.bookingDetails?.status == AppConstants.StatusCodes.STATUS_PENDING.statusCodeValue) {
            holder.llButton.visibility = View.VISIBLE
        } else {
            holder.llButton.visibility = View.GONE
        }


        holder.btnAccept.setOnClickListener {
            // The row is looked up when the tap happens, through adapterPosition, not the position
            // captured at bind time. Both !! throw if the row has no booking or no booking_id. A
            // row not yet laid out again has no position, and its tap is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = mListOfNotifications[holder.adapterPosition]
            changeBookingStatus(data.bookingDetails!!.booking_id!!, true)
        }

        // Same lookup as Accept, but reports false.
        holder.btnReject.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = mListOfNotifications[holder.adapterPosition]
            changeBookingStatus(data.bookingDetails!!.booking_id!!, false)
        }
    }

    /**
     * Replaces the list reference and redraws every row. The fragment passes the presenter's own
     * list here, so adapter and presenter share one ArrayList.
     */
    fun setData(listOfNotifications: ArrayList<NotificationDetails>) {
        mListOfNotifications = listOfNotifications
        notifyDataSetChanged()
    }
}
