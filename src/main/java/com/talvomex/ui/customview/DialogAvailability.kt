/*
 * Shows a modal dialog where the user picks an availability status and an appointment type for one
 * date and time slot, then hands both codes to a listener on save. The two choices live in fields
 * that each click handler overwrites. Each handler also swaps icons so exactly one option in its
 * group looks selected. Nothing is reported until save; cancel, back or a touch outside dismiss
 * without calling the listener. Every show call builds a new dialog and wires all handlers again.
 */
package com.talvomex.ui.customview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.talvomex.R

/**
 * Holds only the context used to build each dialog; the same instance can be shown again, each
 * time replacing mDialog.
 */
class DialogAvailability(private val mContext: Context) {

    /**
     * Set afresh by each show call; the click handlers read this field when they run rather than
     * keeping their own reference.
     */
    private lateinit var mDialog: Dialog
    /**
     * Darkening behind the dialog on the window's 0 (none) to 1 (fully dark) scale.
     */
    private val DIM_AMOUNT: Float = 0.6F
    /**
     * Availability code sent to the listener: 1 for the available row, 0 for busy, 2 for
     * unavailable. It starts at 1.
     */
    private var mAvailabilityStatus = 1
    /**
     * Appointment type code sent to the listener: 3 for the video-call icon, 2 for hospital, 1 for
     * navigation. It starts at 2.
     */
    private var mAppointmentType = 2

    /**
     * selectedDate and selectedTimeSlot are not displayed here; they are only passed back to the
     * listener together with the chosen codes.
     */
    fun show(
        selectedDate: String,
        selectedTimeSlot: String,
        listener: OnListItemClickListener
    ) {
        // Any exception while building or showing the dialog is printed and swallowed, so the
        // caller gets no signal if nothing appears.
        try {
            mDialog = Dialog(mContext, R.style.Theme_AppCompat_Dialog)
            // Clears the theme's window background so only the layout's own content is drawn.
            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog.setContentView(R.layout.dialog_availability)

            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which the next line adds.
            mDialog.window!!.attributes.dimAmount = DIM_AMOUNT
            mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)

            // Each icon handler sets the field and repaints all three icons, green for the tapped
            // one and grey for the others, so the group behaves as a single choice.
            mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_video_call)
                .setOnClickListener {
                    mAppointmentType = 3

                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_video_call)
                        .setImageResource(R.drawable.ic_a_video_call_green)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_hospital)
                        .setImageResource(R.drawable.ic_a_hospital_grey)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_navigation)
                        .setImageResource(R.drawable.ic_a_navigation_grey)
                }

            mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_hospital)
                .setOnClickListener {
                    mAppointmentType = 2

                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_video_call)
                        .setImageResource(R.drawable.ic_a_video_call_grey)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_hospital)
                        .setImageResource(R.drawable.ic_a_hospital_green)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_navigation)
                        .setImageResource(R.drawable.ic_a_navigation_grey)
                }

            mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_navigation)
                .setOnClickListener {
                    mAppointmentType = 1

                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_video_call)
                        .setImageResource(R.drawable.ic_a_video_call_grey)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_hospital)
                        .setImageResource(R.drawable.ic_a_hospital_grey)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_navigation)
                        .setImageResource(R.drawable.ic_a_navigation_green)
                }

            // Radio-style rows: tapping anywhere in a row selects it and resets the other two
            // indicators to the default image.
            mDialog.findViewById<RelativeLayout>(R.id.dialog_avail_rl_available)
                .setOnClickListener {
                    mAvailabilityStatus = 1

                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_available)
                        .setImageResource(R.drawable.ic_rb_selected)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_busy)
                        .setImageResource(R.drawable.ic_rb_default)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_unavailable)
                        .setImageResource(R.drawable.ic_rb_default)
                }

            mDialog.findViewById<RelativeLayout>(R.id.dialog_avail_rl_busy).setOnClickListener {
                mAvailabilityStatus = 0

                mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_available)
                    .setImageResource(R.drawable.ic_rb_default)
                mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_busy)
                    .setImageResource(R.drawable.ic_rb_selected)
                mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_unavailable)
                    .setImageResource(R.drawable.ic_rb_default)
            }

            mDialog.findViewById<RelativeLayout>(R.id.dialog_avail_rl_unavailable)
                .setOnClickListener {
                    mAvailabilityStatus = 2

                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_available)
                        .setImageResource(R.drawable.ic_rb_default)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_busy)
                        .setImageResource(R.drawable.ic_rb_default)
                    mDialog.findViewById<AppCompatImageView>(R.id.dialog_avail_iv_unavailable)
                        .setImageResource(R.drawable.ic_rb_selected)
                }

            mDialog.findViewById<AppCompatTextView>(R.id.dialog_avail_tv_cancel).setOnClickListener {
                mDialog.dismiss()
            }

            // Dismisses first, then notifies with the current codes; for example, tapping busy and
            // then video call sends 0 and 3.
            mDialog.findViewById<AppCompatTextView>(R.id.dialog_avail_tv_save).setOnClickListener {
                mDialog.dismiss()

                listener.updateAvailabilityStatus(
                    selectedDate, selectedTimeSlot, mAvailabilityStatus, mAppointmentType
                )
            }

            mDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Save-only callback; it is the one way the chosen codes leave this class.
     */
    interface OnListItemClickListener {
        fun updateAvailabilityStatus(
            selectedDate: String,
            selectedTimeSlot: String,
            availabilityStatus: Int,
            appointmentType: Int
        )
    }

}
