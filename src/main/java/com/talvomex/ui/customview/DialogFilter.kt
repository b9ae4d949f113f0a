/*
 * Builds and shows a dimmed bottom sheet from the filter layout, which back or a touch outside can
 * dismiss. Any exception during setup is printed and swallowed. Each show call replaces mDialog
 * with a new sheet.
 */
package com.talvomex.ui.customview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talvomex.R

class DialogFilter(private val mContext: Context) {

    private var nnListItemClickListener: OnListItemClickListener? = null
    private lateinit var mDialog: BottomSheetDialog
    private val DIM_AMOUNT: Float = 0.6F

    fun show(
        optionType: Int
    ) {
        try {
            mDialog = BottomSheetDialog(mContext, R.style.BaseBottomSheetDialogThem)
            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog.setContentView(R.layout.dialog_filter)

            mDialog.window!!.attributes.dimAmount = DIM_AMOUNT
            mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)

            mDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback contract for reporting a chosen option string together with the option type it
     * belongs to.
     */
    interface OnListItemClickListener {
        fun onListItemSelected(
            optionType: Int,
            selectedOption: String
        )
    }

}
