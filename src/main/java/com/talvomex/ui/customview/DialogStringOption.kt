package com.talvomex.ui.customview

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

class DialogStringOption(private val mContext:Context) {

    private val DIM_AMOUNT = 0.6f

    private var mListItemClickListener:OnListItemClickListener? = null

    /**
     * bottom dialog
     */
    private lateinit var mDialog: BottomSheetDialog

    var mSelectedOption = ""

    interface OnListItemClickListener {
        fun onListItemClear(selectedOption: String)

        /**
         * Call back method for dialog list item click.
         *
         * @param optionType    Selected option for type.
         * @param selectedOption Selected option value.
         */
        fun onListItemSelected(optionType: Int, selectedOption: String)

    }

    /**
     * Method is used to show the option list dialog.
     *
     * @param optionType to have which popup list item clicked.
     * @param arrayList  Contains option list items.
     * @param listener   For call back control.
     */
    fun show(optionType: Int, arrayList: ArrayList<String>, selectedOption: String, listener: OnListItemClickListener) {
        show(optionType, arrayList, selectedOption, false, listener)
    }

    /**
     * Method is used to show the option list dialog.
     *
     * @param optionType       to have item type
     * @param arrayList        Contains option list items.
     * @param isButtonsRequired Flag is to have save button and clear button
     * @param listener         For call back control.
     */
    fun show(
        optionType: Int,
        arrayList: ArrayList<String>,
        selectedOption: String,
        isButtonsRequired: Boolean,
        listener: OnListItemClickListener
    ) {
        try {
            mSelectedOption = selectedOption
            mListItemClickListener = listener
            mDialog = BottomSheetDialog(mContext, R.style.BaseBottomSheetDialogThem)
            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog.setContentView(R.layout.dialog_with_list)
            mDialog.window!!.attributes.dimAmount = DIM_AMOUNT
            mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)

            val optionsRV = mDialog.findViewById<RecyclerView>(R.id.dialog_options_rv_options)
            val buttonsLL = mDialog.findViewById<LinearLayoutCompat>(R.id.dialog_options_ll_buttons)
            val mSaveBtn = mDialog.findViewById<AppCompatButton>(R.id.dialog_options_btn_save)
            val mClearBtn = mDialog.findViewById<AppCompatButton>(R.id.dialog_options_btn_clear)
            optionsRV?.layoutManager = LinearLayoutManager(mContext)
            val optionsListAdapter =
                object : StringOptionsAdapter(mContext, arrayList, mSelectedOption) {
                    override fun onOptionSelected(selectedOption: String) {
                        mSelectedOption = selectedOption
                        if (!isButtonsRequired) {
                            mDialog.dismiss()
                            listener.onListItemSelected(optionType, mSelectedOption)
                        }
                    }
                }
            optionsRV?.adapter = optionsListAdapter
            if (isButtonsRequired) {
                buttonsLL!!.visibility = View.VISIBLE
                mSaveBtn!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mDialog.dismiss()
                        listener.onListItemSelected(optionType, mSelectedOption)
                    }
                })
                mClearBtn!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mDialog.dismiss()
                        mSelectedOption = ""
                        optionsListAdapter.clearAllSelections()
                        listener.onListItemClear(mSelectedOption)
                    }
                })
            }
            mDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
