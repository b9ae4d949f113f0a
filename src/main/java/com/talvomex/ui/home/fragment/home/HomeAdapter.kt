/*
 * Shows bookings in a RecyclerView: each row is inflated from item_bookings, and onBindViewHolder
 * fills it from the BookingDetails at its position. setData swaps in a new backing list and
 * redraws every row. Row taps and hold-button taps go to two abstract callbacks, so a subclass
 * must supply onItemClicked and onHoldClick. Each ViewHolder looks up its views once and is reused
 * across bindings.
 */
package com.talvomex.ui.home.fragment.home

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import com.talvomex.util.Utils

abstract class HomeAdapter(var mContext: Context):
    RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    /**
     * setData replaces this reference with the caller's list, so the adapter then reads that same
     * list object.
     */
    var mListOfBookings = ArrayList<BookingDetails>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_bookings,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mListOfBookings.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPatientName: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_name)
        val tvStatus: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_status)
        val tvDate: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_date)
        val tvAddress: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_address)
        val ivMode: AppCompatImageView = itemView.findViewById(R.id.item_booking_iv_mode)
        val tvAmount: AppCompatTextView = itemView.findViewById(R.id.item_booking_tv_amount)
        val btnHold: AppCompatButton = itemView.findViewById(R.id.btnHold)
        val item_view: LinearLayoutCompat = itemView.findViewById(R.id.item_view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookingDetails = mListOfBookings[position]

        // flagStatus!! throws if the flag is null. Both branches set a colour, so a recycled row
        // never keeps the previous booking's background.
        if (bookingDetails.flagStatus!! == 1){
            holder.item_view.setBackgroundColor(mContext.getColor(R.color.smokey_red))
        } else {
            holder.item_view.setBackgroundColor(mContext.getColor(R.color.white))
        }

        // If patientDetails or either name is null, String.format writes the text "null" in its
        // place.
        holder.tvPatientName.text = String.format(
            "%s %s",
            bookingDetails.patientDetails?.firstName,
            bookingDetails.patientDetails?.lastName
        )

        // The same bookingTime is formatted twice, once as a long date and once as a 12-hour time,
        // and the time is shown in brackets after the date.
        holder.tvDate.text = String.format(
            "%s ( %s )",
            CommonUtil.changeDateFromISOFormat(
                bookingDetails.bookingTime,
                "MMMM dd, yyyy", true
            ),
            CommonUtil.changeDateFromISOFormat(
                bookingDetails.bookingTime,
                "hh:mm aa", true
            )
        )

        // totalAmount!! throws if the amount is null.
        holder.tvAmount.text = "$ " + Utils.round(bookingDetails.totalAmount!!)

        // When status is null, the status text and colour are not set here, so the row shows
        // whatever an earlier binding left.
        if (bookingDetails.status != null) {
            holder.tvStatus.text = AppConstants.StatusCodes.getStatusCode(
                bookingDetails.status!!).statusCodeText

            // Status 1 gets one colour, 2 and 4 share a second, and every other status gets a
            // third.
            if (bookingDetails.status == 1) {
                holder.tvStatus.setTextColor(Color.parseColor("#f5bd79"))//#f5bd79
            } else if (bookingDetails.status == 2 || bookingDetails.status == 4) {
                holder.tvStatus.setTextColor(Color.parseColor("#33c458"))//#33c458
            } else {
                holder.tvStatus.setTextColor(Color.parseColor("#ff7171"))//#ff7171
            }
        }

        if (bookingDetails.bookingType != null) {
            // Type 1 shows the address line, and types 2 and 3 hide it. Any other value changes
            // neither the icon nor the address visibility.
            when(bookingDetails.bookingType){
                1 -> {
                    holder.ivMode.setImageResource(R.drawable.ic_a_navigation_green)
                    holder.tvAddress.visibility = View.VISIBLE

                    holder.tvAddress.text = bookingDetails.addressDetail?.address.toString()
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

        holder.itemView.setOnClickListener {
            // Reads the holder's position at click time rather than the bound position, so the
            // callback gets the item the row shows now. A row not yet laid out again has no
            // position, and its tap is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val items = mListOfBookings[holder.adapterPosition]
            onItemClicked(items)
        }

        // Hold is shown by default and hidden for statuses 9, 1, 7 and 8. A null status reaches
        // the else branch, so the button stays visible.
        holder.btnHold.visibility = View.VISIBLE
        if (bookingDetails.status == 9) {
            holder.btnHold.visibility = View.GONE
        } else if (bookingDetails.status == 1){
            holder.btnHold.visibility = View.GONE
        } else if (bookingDetails.status == 7){
            holder.btnHold.visibility = View.GONE
        } else if (bookingDetails.status == 8){
            holder.btnHold.visibility = View.GONE
        } else {
            holder.btnHold.visibility = View.VISIBLE
        }

        holder.btnHold.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The label changes only in the view, not in the BookingDetails, so the next bind
            // shows the stored status again.
            holder.tvStatus.text = "Hold"
            holder.tvStatus.setTextColor(Color.parseColor("#ff7171"))

            val item = mListOfBookings[holder.adapterPosition]
            onHoldClick(item)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no finer change information is
     * available.
     */
    fun setData(listOfBookings: ArrayList<BookingDetails>) {
        mListOfBookings = listOfBookings
        notifyDataSetChanged()
    }

    abstract fun onHoldClick(bookingDetails: BookingDetails)

    abstract fun onItemClicked(bookingDetails: BookingDetails)
}
