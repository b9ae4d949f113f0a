/*
 * Shows a bottom sheet of string options and reports the chosen one, along with its TemplateModel,
 * through OnListItemClickListener. Each show call builds a new BottomSheetDialog and stores the
 * incoming selection in mSelectedOption, which the adapter callback overwrites on every tap.
 * Without buttons, a tap closes the sheet and reports at once. With buttons, only Save reports the
 * choice, while Clear closes the sheet and empties the selection without reporting.
 */
package com.talvomex.ui.templets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talvomex.R
import com.talvomex.data.template.TemplateModel
import com.talvomex.ui.customview.StringOptionsAdapter

class TemplateDialog(private val mContext: Context) {
    /**
     * Fraction of dimming behind the sheet, where 0 means no dimming and 1 means fully black.
     */
    private val DIM_AMOUNT = 0.6f
    private lateinit var mDialog: BottomSheetDialog
    private var mListItemClickListener: OnListItemClickListener? = null
    /**
     * The current choice, shared by the adapter callback and the Save and Clear handlers, and
     * reset from the argument on each show.
     */
    private var mSelectedOption: String = ""

    /**
     * Calls the overload below with isButtonsRequired set to false, so tapping an option closes
     * the sheet and reports it immediately.
     */
    fun show(mOptionalField: TemplateModel, arrayList: ArrayList<String>, selectedOption: String, listener: OnListItemClickListener) {
        return show(mOptionalField, arrayList, selectedOption, false, listener);
    }


    fun show(mOptionalField: TemplateModel, arrayList: ArrayList<String>, selectedOption: String,
             isButtonsRequired: Boolean, listener: OnListItemClickListener) {
        try {
            this.mSelectedOption = selectedOption
            this.mListItemClickListener = listener

            mDialog = BottomSheetDialog(mContext, R.style.BaseBottomSheetDialogThem)
            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            mDialog.setContentView(R.layout.dialog_with_list)

            mDialog.window!!.attributes.dimAmount = DIM_AMOUNT
            mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)

            // These lookups return null when the layout lacks the id. The list is wired with safe
            // calls, while the button views are dereferenced with !! only when buttons are
            // required.
            val rvList = mDialog.findViewById<RecyclerView>(R.id.dialog_options_rv_options)
            val llButtons = mDialog.findViewById<LinearLayoutCompat>(R.id.dialog_options_ll_buttons)
            val btnSave = mDialog.findViewById<AppCompatButton>(R.id.dialog_options_btn_save)
            val btnClear = mDialog.findViewById<AppCompatButton>(R.id.dialog_options_btn_clear)

            rvList?.layoutManager = LinearLayoutManager(mContext)

            // The adapter receives the starting selection, and each tap updates mSelectedOption in
            // place before the mode check below.
            var optionsListAdapter = object : StringOptionsAdapter(mContext, arrayList, mSelectedOption) {
                override fun onOptionSelected(selectedOption: String) {
                    mSelectedOption = selectedOption
                    if (!isButtonsRequired) {
                        mDialog.dismiss()
                        listener.onListItemSelected(mOptionalField, mSelectedOption)
                    }
                }
            }

            rvList?.adapter = optionsListAdapter

            if (isButtonsRequired) {

                llButtons!!.visibility = View.VISIBLE

                btnSave!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mDialog.dismiss()
                        listener.onListItemSelected(mOptionalField, mSelectedOption)
                    }
                })

                btnClear!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Clear never calls the listener; it only empties the local choice and the
                        // adapter's selections.
                        mDialog.dismiss()
                        mSelectedOption = ""
                        optionsListAdapter.clearAllSelections()
                    }
                })
            }

            mDialog.show()

        } catch (e: Exception) {
            // Any failure while building or showing the sheet is printed and swallowed, so the
            // caller gets no callback.
            e.printStackTrace()
        }
    }

    /**
     * Implemented by callers to receive the field that was edited and the option string chosen for
     * it.
     */
    interface OnListItemClickListener {
        fun onListItemSelected(mOptionalField: TemplateModel, selectedOption: String)
    }
}
