/*
 * Shows one modal notification dialog at a time for an incoming Intent, built from its "booking"
 * JSON, "message" and "type" extras. show first dismisses any dialog held in the shared
 * Constants.mAlertDialog, builds a new one from dialog_notification and stores it back there. It
 * then reveals one of two sections: an accept/reject card for new booking requests, or a
 * single-button alert card for everything else. A button tap dismisses the dialog and then either
 * reports back through OnButtonClick or, for red-flag and three-day alerts, refreshes a list
 * fragment on the main thread. closeNotification can also be called on its own to dismiss whatever
 * dialog is currently stored.
 */
package com.talvomex.ui.customview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.card.MaterialCardView
import com.talvomex.R
import com.talvomex.app.Constants
import com.talvomex.ui.home.fragment.history.HistoryFragment
import com.talvomex.ui.home.fragment.home.HomeFragment
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil

import org.json.JSONObject

/**
 * mContext is used both to build the dialog and to get the layout inflater, so it must be a
 * context that can show a dialog window.
 */
class NotificationDialog(private val mContext: Context) {
    private var mBookingId: String = ""
    private var mBookingStatus: String = ""

    /**
     * Callback for the host. type is "custom_booking", "booking" or "chat", and in the chat case
     * bookingId and status are empty strings.
     */
    interface OnButtonClick {
        fun changeJobStatus(type: String, bookingId: String, status: String)
    }

    fun show(listener: OnButtonClick, intent: Intent) {
        try {
            // The previous dialog is dismissed before Constants.mAlertDialog is replaced, so at
            // most one notification dialog built here stays on screen.
            closeNotification()
            val builder = AlertDialog.Builder(mContext)
            val layoutInflaterAndroid =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView =
                layoutInflaterAndroid.inflate(R.layout.dialog_notification, null);
            builder.setView(dialogView);
            Constants.mAlertDialog = builder.create();
            // A transparent window background lets the cards in the layout draw their own shape
            // instead of the default dialog frame.
            Constants.mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Neither back press nor outside taps close it; only a button, closeNotification or a
            // later show call do.
            Constants.mAlertDialog.setCancelable(false);
            Constants.mAlertDialog.setCanceledOnTouchOutside(false);


            val bundle = intent.extras
            // Each !! and cast throws if the extra is missing or is not a String, and JSONObject
            // throws on malformed text. The outer catch then logs the error, and the dialog is
            // never shown because show() is the last step.
            val bookingData = bundle!!["booking"]!! as String
            val jsonObjectBooking = JSONObject(bookingData)
            val mMsg = bundle["message"]!! as String

            // Both new-booking event types share the accept/reject layout, and the type extra is
            // compared with the enum names through toString.
            if (bundle["type"]!! == AppConstants.BOOKING_EVENTS.NEW_BOOKING_REQUEST.toString() || bundle["type"]!! == AppConstants.BOOKING_EVENTS.NEW_CUSTOM_BOOKING_REQUEST.toString()) {
                val tvMsg: AppCompatTextView = dialogView.findViewById(R.id.dialog_notif_tv_name)
                val tvDate: AppCompatTextView = dialogView.findViewById(R.id.dialog_notif_tv_date)
                val tvAddress: AppCompatTextView = dialogView.findViewById(R.id.dialog_notif_tv_address)
                val layBtn: RelativeLayout = dialogView.findViewById(R.id.dialog_notif_rl_btns)
                val btnAccept: TextView = dialogView.findViewById(R.id.dialog_notif_tv_accept)
                val btnReject: TextView = dialogView.findViewById(R.id.dialog_notif_tv_reject)
                val secCreate: MaterialCardView = dialogView.findViewById(R.id.secCreate)
                // The layout holds both sections, and only the one for this type is made visible
                // here.
                layBtn.visibility = View.VISIBLE
                secCreate.visibility = View.VISIBLE

                // getString throws if any of these keys is absent, which aborts the whole dialog
                // through the outer catch.
                val mPatientName = jsonObjectBooking.getString("name")
                val mAddress = jsonObjectBooking.getString("address")
                val mBookingTime =
                    jsonObjectBooking.getString("booking_time")
                mBookingId = jsonObjectBooking.getString("booking_id")
                val mDistance = jsonObjectBooking.getString("distance")
                val mPrice =
                    jsonObjectBooking.getString("booking_price")
                tvMsg.text = mPatientName
                tvAddress.text = mAddress
                // Date and time both come from the same ISO booking_time: the full month name, day
                // and year, followed by the 12-hour time in parentheses. The price and the
                // distance then follow on their own lines.
                tvDate.text = String.format(
                    "%s ( %s )",
                    CommonUtil.changeDateFromISOFormat(
                        mBookingTime,
                        "MMMM dd, yyyy",
                        true
                    ),
                    CommonUtil.changeDateFromISOFormat(mBookingTime, "hh:mm aa", true)
                ) + "\nBooking Price : $ " + mPrice + "\nDistance : " + mDistance + " Mile"

                // Accept and reject differ only in the status they send, and both report
                // "custom_booking" for either request type.
                btnAccept.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Dismissing first means the host callback runs with the dialog already
                        // closed.
                        Constants.mAlertDialog.dismiss()
                        listener.changeJobStatus(
                            "custom_booking",
                            mBookingId,
                            AppConstants.BOOKING_STATUS.ACCEPTED.toString()
                        )
                    }
                })
                btnReject.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        Constants.mAlertDialog.dismiss()
                        listener.changeJobStatus(
                            "custom_booking",
                            mBookingId,
                            AppConstants.BOOKING_STATUS.REJECTED.toString()
                        )
                    }
                })
            } else {
                val tvMsg: AppCompatTextView = dialogView.findViewById(R.id.tvMsg)
                val secAlert: MaterialCardView = dialogView.findViewById(R.id.secAlert)
                secAlert.visibility = View.VISIBLE
                val btnContinue: AppCompatTextView = dialogView.findViewById(R.id.btnContinue)

                tvMsg.text = mMsg
                btnContinue.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        Constants.mAlertDialog.dismiss()
                        // Red-flag alerts skip the listener and mark the booking with the value 1
                        // in whichever list is visible, checking home before history.
                        if (intent.extras!!["type"]!! == "BOOKING_RED_FLAG") {
                            try {
                                mBookingId =
                                    jsonObjectBooking.getString("booking_id")
                                // Posting to the main looper runs the fragment update on the UI
                                // thread after this click handler has returned.
                                Handler(Looper.getMainLooper()).post(object : Runnable {
                                    override fun run() {
                                        // Either fragment's insatance reference may be null.
                                        // isVisible limits the update to a list that is actually
                                        // on screen.
                                        if (HomeFragment.insatance != null && HomeFragment.insatance!!.isVisible) {
                                            HomeFragment.insatance!!.updateAdapter(
                                                mBookingId,
                                                1
                                            )
                                        } else if (HistoryFragment.insatance != null && HistoryFragment.insatance!!.isVisible) {
                                            HistoryFragment.insatance!!.updateAdapter(
                                                mBookingId,
                                                1
                                            )
                                        }
                                    }
                                })
                            } catch (ex: Exception) {

                            }
                        } else if (intent.extras!!["type"]!! == "BOOKING_ALERT_3_DAYS") {
                            // Three-day alerts pass -1 and only check that a fragment instance
                            // exists, not that it is visible, so HomeFragment is chosen whenever
                            // it is set.
                            mBookingId =
                                jsonObjectBooking.getString("booking_id")
                            Handler(Looper.getMainLooper()).post(object : Runnable {
                                override fun run() {
                                    if (HomeFragment.insatance != null) {
                                        HomeFragment.insatance!!.updateAdapter(mBookingId, -1)
                                    } else if (HistoryFragment.insatance != null) {
                                        HistoryFragment.insatance!!.updateAdapter(
                                            mBookingId,
                                            -1
                                        )
                                    }
                                }
                            })
                        } else if (jsonObjectBooking.has("booking_id")) {
                            // Any other alert that carries a booking_id forwards that id together
                            // with the status from the same JSON, so the JSON must also contain a
                            // status key.
                            mBookingId =
                                jsonObjectBooking.getString("booking_id")
                            mBookingStatus =
                                jsonObjectBooking.getString("status")
                            listener.changeJobStatus(
                                "booking",
                                mBookingId,
                                mBookingStatus
                            )
                        } else {
                            // Alerts without a booking_id are reported as "chat", with an empty id
                            // and an empty status.
                            listener.changeJobStatus(
                                "chat", "", ""
                            )
                        }
                    }
                })
            }


            Constants.mAlertDialog.show();

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does nothing when no dialog is stored or the stored one is already hidden. Any exception
     * from dismiss is logged and not rethrown.
     */
    fun closeNotification() {
        try {
            if (Constants.mAlertDialog != null && Constants.mAlertDialog!!.isShowing)
                Constants.mAlertDialog!!.dismiss()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }
}
