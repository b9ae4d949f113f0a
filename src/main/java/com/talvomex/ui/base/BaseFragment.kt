/*
 * Gives fragments shared feedback UI (snackbars, bottom-sheet message dialogs and a blocking
 * loading dialog) by implementing BaseInterface.View. The context captured in onAttach backs every
 * dialog build and color lookup, so none of these methods may be called before the fragment is
 * attached. The three shorter showMessageFromBottom overloads pass null for what they lack into
 * the seven-argument version, which builds the sheet. The loading dialog lives in a field across
 * calls, so showLoading and hideLoading toggle one instance, and onDestroy dismisses it.
 */
package com.talvomex.ui.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.talvomex.R
import com.talvomex.ui.customview.ProgressWheel
import com.talvomex.util.AppConstants

open class BaseFragment : Fragment(), BaseInterface.View {

    /**
     * Set in onAttach; because it is lateinit, reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * Created by the first showLoading and kept for the fragment's life; null means loading has
     * never been shown.
     */
    var loadingDialog: Dialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun showSnackbar(message: String, type: Int) {
        showSnackBarForError(message, type)
    }

    override fun showSnackbar(message: Int, type: Int) {
        // The resource id is resolved here, outside the snackbar's try block, so an invalid id
        // throws to the caller.
        showSnackBarForError(getString(message), type)
    }

    override fun showMessageFromBottom(
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        positiveBtnRunnable: Runnable?
    ) {
        // Passes a null title and null negative text, so the sheet hides both its title view and
        // its negative button.
        showMessageFromBottom(
            null,
            message,
            isCancelable,
            positiveBtnText,
            null,
            positiveBtnRunnable,
            null
        )
    }

    override fun showMessageFromBottom(
        title: String,
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        positiveBtnRunnable: Runnable?
    ) {
        // Only the negative button is dropped here; an empty title still hides the title view.
        showMessageFromBottom(
            title,
            message,
            isCancelable,
            positiveBtnText,
            null,
            positiveBtnRunnable,
            null
        )
    }

    override fun showMessageFromBottom(
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        negativeBtnText: String,
        positiveBtnRunnable: Runnable?,
        negativeBtnRunnable: Runnable?
    ) {
        // The title is null, so the sheet shows just the message and both buttons.
        showMessageFromBottom(
            null,
            message,
            isCancelable,
            positiveBtnText,
            negativeBtnText,
            positiveBtnRunnable,
            negativeBtnRunnable
        )
    }

    /**
     * A new sheet is built on every call and no reference to it is kept, so two calls show two
     * stacked dialogs.
     */
    override fun showMessageFromBottom(
        title: String?,
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        negativeBtnText: String?,
        positiveBtnRunnable: Runnable?,
        negativeBtnRunnable: Runnable?
    ) {
        val bottomSheetDialog = BottomSheetDialog(mContext, R.style.BaseBottomSheetDialogThem)
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_message)
        // One flag governs back press, tapping outside and, just below, whether the drag handle
        // image is shown.
        bottomSheetDialog.setCancelable(isCancelable)
        bottomSheetDialog.setCanceledOnTouchOutside(isCancelable)

        // This view receives the message text; the title view is handled separately further down.
        val titleTV = bottomSheetDialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_message)!!
        titleTV.text = message

        if (isCancelable) {
            bottomSheetDialog.findViewById<AppCompatImageView>(R.id.bottom_dialog_iv_slide)!!
                .visibility = View.VISIBLE
        } else {
            bottomSheetDialog.findViewById<AppCompatImageView>(R.id.bottom_dialog_iv_slide)!!
                .visibility = View.GONE
        }

        // A null or empty title hides the title view; for example, a title of "" gives GONE.
        if (title?.isNotEmpty() == true) {
            bottomSheetDialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.visibility =
                View.VISIBLE
            bottomSheetDialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.text =
                title
        } else {
            bottomSheetDialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.visibility =
                View.GONE
        }

        // Without negative text the button is hidden, and negativeBtnRunnable is never run even if
        // one was passed.
        if (negativeBtnText != null && negativeBtnText.isNotEmpty()) {
            bottomSheetDialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!.text =
                negativeBtnText
            bottomSheetDialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!
                .setOnClickListener {
                    bottomSheetDialog.dismiss()
                    negativeBtnRunnable?.run()
                }
        } else {
            bottomSheetDialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!.visibility =
                View.GONE
        }

        bottomSheetDialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_positive)!!.text =
            positiveBtnText
        bottomSheetDialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_positive)!!
            .setOnClickListener {
                // For both buttons the sheet is dismissed before the callback runs.
                bottomSheetDialog.dismiss()
                positiveBtnRunnable?.run()
            }

        bottomSheetDialog.show()

    }


    override fun showLoading() {
        showLoading(null)
    }

    /**
     * The dialog is built once and reused; each call sets its own message. For example,
     * showLoading("Saving"), hideLoading(), showLoading(null) shows no message.
     */
    override fun showLoading(message: String?) {
        if (loadingDialog == null) {
            // The dialog uses a translucent, no-title theme and is not cancelable, so only
            // hideLoading closes it.
            loadingDialog = Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar)
            loadingDialog!!.setContentView(R.layout.dialog_progress)
            loadingDialog!!.setCancelable(false)
            // The wheel starts spinning once, at creation; later calls reuse the same dialog and
            // wheel.
            loadingDialog!!.findViewById<ProgressWheel>(R.id.dialog_progress_iv_loading)!!.spin()
        }
        val tvMessage: AppCompatTextView = loadingDialog!!.findViewById(R.id.dialog_progress_tv_message)!!
        if (message != null) {
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = message
        } else {
            tvMessage.visibility = View.GONE
        }
        // This guard lets repeated showLoading calls update the message without calling show
        // twice.
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    // The dialog belongs to the screen's window, so it goes with the fragment.
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

    override fun hideLoading() {
        // Does nothing if no dialog has been built yet or it is already hidden; the dialog is kept
        // for reuse, not cleared.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun handleNotification() {
        TODO("Not yet implemented")
    }

    override fun reloadData(type: String, bookingId: String, status: String) {
        TODO("Not yet implemented")
    }


    fun showSnackBarForError(message: String, type: Int) {
        // Runs on the UI thread through the host activity; if activity is null, the block is
        // skipped and no snackbar appears.
        activity?.runOnUiThread {
            // Any failure, such as a missing content view or snackbar text view, is caught and
            // only printed.
            try {
                val snackbar = Snackbar.make(
                    activity?.findViewById<View>(android.R.id.content)!!,
                    message,
                    Snackbar.LENGTH_SHORT
                )
                val sbView = snackbar.view
                val textView = sbView.findViewById<TextView>(R.id.snackbar_text)!!
                // Allows up to three lines of centered white text, in place of the snackbar's
                // default styling.
                textView.maxLines = 3
                textView.gravity = Gravity.CENTER_HORIZONTAL
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                textView.setTextAppearance(mContext, R.style.Font_Regular)
                textView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )
                /* type - 1 = Success, 2 = Normal, anything else = Error */
                when (type) {
                    // Picks the background by type; any value other than MESSAGE or SUCCESS falls
                    // through to the error color.
                    AppConstants.SnackBarType.MESSAGE -> {
                        sbView.setBackgroundColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.snackbar_bg_color_message
                            )
                        )
                    }
                    AppConstants.SnackBarType.SUCCESS -> {
                        sbView.setBackgroundColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.snackbar_bg_color_success
                            )
                        )
                    }
                    else -> {
                        sbView.setBackgroundColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.snackbar_bg_color_error
                            )
                        )
                    }
                }
                snackbar.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


}
