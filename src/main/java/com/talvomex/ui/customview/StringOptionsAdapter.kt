/*
 * Single-choice list of strings for a RecyclerView, with a selected or default radio icon on each
 * row. A tap stores that row's text as the selection, hands it to the subclass through
 * onOptionSelected, and redraws every row so the icon follows the new choice. clearAllSelections
 * resets the choice to empty without calling onOptionSelected.
 */
package com.talvomex.ui.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talvomex.R

abstract class StringOptionsAdapter(
    private val mContext: Context,
    private val mListOfOptions: ArrayList<String>,
    private var mSelectedOption: String
) :
    RecyclerView.Adapter<StringOptionsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOptionName: TextView = itemView.findViewById(R.id.item_dialog_tv_option)
        val ivIsSelected: ImageView = itemView.findViewById(R.id.item_dialog_iv_selected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.item_string_options, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.tvOptionName.text = mListOfOptions[position]

        // Rows are matched by text, so duplicate strings all show as selected, and an empty
        // selection marks no row.
        if(mSelectedOption.isNotEmpty() && mSelectedOption == mListOfOptions[position])
            viewHolder.ivIsSelected.setImageDrawable(
                mContext.resources.getDrawable(
                    R.drawable.ic_rb_selected,
                    null
                )
            )
        else viewHolder.ivIsSelected.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_rb_default,null))

        // position is captured when the row is bound; every selection change goes through
        // notifyDataSetChanged, which rebinds all rows with fresh positions.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mSelectedOption = mListOfOptions[position]
                onOptionSelected(mListOfOptions[position])
                // A full refresh is needed because the previously selected row must also lose its
                // icon.
                notifyDataSetChanged()
            }
        })
    }

    fun clearAllSelections(){
        mSelectedOption = ""
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mListOfOptions.size
    }

    abstract fun onOptionSelected(selectedOption: String)
}
