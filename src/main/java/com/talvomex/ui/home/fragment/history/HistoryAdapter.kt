/*
 * Fills booking-history rows from a list of BookingDetails and passes a tapped booking to the
 * subclass. setData swaps in a new list and redraws every row. onBindViewHolder formats one
 * booking into its row and attaches the tap handler. Subclasses must implement onItemClicked,
 * which receives the booking under the tapped row.
 */
package com.talvomex.ui.home.fragment.history

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import com.talvomex.util.Utils

abstract class HistoryAdapter(context: Context) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    var mContext: Context = context

    /**
     * setData stores the caller's list itself rather than a copy.
     */
    var mListOfBookings: ArrayList<BookingDetails> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_bookings, parent, false)
    )

    override fun getItemCount(): Int = mListOfBookings.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val details = mListOfBookings[position]

        // A missing patient, or a missing name part, is formatted as the text null.
        holder.tvPatientName.text =
            String.format("%s %s", details.patientDetails?.firstName, details.patientDetails?.lastName)
        // The same ISO booking time is formatted twice: the date first, then the clock time in
        // brackets.
        holder.tvDate.text = String.format(
            "%s ( %s )",
            CommonUtil.changeDateFromISOFormat(details.bookingTime, "MMMM dd, yyyy", true),
            CommonUtil.changeDateFromISOFormat(details.bookingTime, "hh:mm aa", true)
        )

        // Throws if totalAmount is null. Otherwise the rounded value is prefixed with a dollar
        // sign and a space.
        holder.tvAmount.text = String().plus("$ ").plus(Utils.round(details.totalAmount!!))

        if (details.status != null) {
            holder.tvStatus.text =
                AppConstants.StatusCodes.getStatusCode(details.status!!).statusCodeText

            // Status 1 gets one colour, 2 and 4 share a second, and every other code gets the
            // third.
            when (details.status) {
                1 -> holder.tvStatus.setTextColor(Color.parseColor("#f5bd79"))
                2, 4 -> holder.tvStatus.setTextColor(Color.parseColor("#33c458"))
                else -> holder.tvStatus.setTextColor(Color.parseColor("#ff7171"))
            }
        }

        if (details.bookingType != null) {
            // Only type 1 shows the address line, and types 2 and 3 hide it. Any other type leaves
            // the icon and address as the reused row had them.
            when (details.bookingType) {
                1 -> {
                    holder.ivMode.setImageResource(R.drawable.ic_navigation_green)
                    holder.tvAddress.visibility = View.VISIBLE
                    // A null address detail or a null address becomes the text null.
                    holder.tvAddress.text = details.addressDetail?.address.toString()
                }
                2 -> {
                    holder.ivMode.setImageResource(R.drawable.ic_hospital_green)
                    holder.tvAddress.visibility = View.GONE
                }
                3 -> {
                    holder.ivMode.setImageResource(R.drawable.ic_video_call_green)
                    holder.tvAddress.visibility = View.GONE
                }
            }
        }
        // The hold button is hidden on every row.
        holder.btnHold.visibility = View.GONE

        // The position is read when the tap happens, not when the row is bound, so a list that
        // changed since binding still gives the right booking. A row not yet laid out again has
        // no position, and its tap is ignored.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onItemClicked(mListOfBookings[holder.adapterPosition])
        }
    }

    abstract fun onItemClicked(bookingDetails: BookingDetails)

    /**
     * Replaces the whole list rather than appending to it, and notifyDataSetChanged redraws all
     * rows.
     */
    fun setData(listOfBookings: ArrayList<BookingDetails>) {
        this.mListOfBookings = listOfBookings
        notifyDataSetChanged()
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only has to set their
     * contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPatientName: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_name)
        val tvStatus: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_status)
        val tvDate: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_date)
        val tvAddress: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_address)
        val ivMode: AppCompatImageView = itemView.findViewById(R.id.item_booking_iv_mode)
        val tvAmount: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_amount)
        val btnHold: AppCompatButton = itemView.findViewById(R.id.btnHold)

    }
}
