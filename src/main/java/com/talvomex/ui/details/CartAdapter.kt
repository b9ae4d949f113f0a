package com.talvomex.ui.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.R
import com.talvomex.data.CartModel
import java.util.ArrayList

abstract class CartAdapter(context: Context) :
    RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    /**
     * Collection of [CartModel] set from the Activity
     */
    var mListOfCartData  = ArrayList<CartModel>()

    /**
     * The Context from Activity
     */
    var mContext = context

    /**
     * This function inflates the layout to display details of Test Cart List
     *
     * @param [parent]  The parent view group over which the test item needs to be displayed
     * @param [viewType]     The type of the view needs to be displayed
     *
     * @return [ViewHolder]  ViewHolder type of the item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Passing false lets the row take the parent's layout params while RecyclerView attaches
        // the view itself.
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_cart,
            parent, false
        )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Counts whichever list was last given to setData.
        return mListOfCartData.size
    }

    /**
     * Function which will bind the data of the test to the Layout
     *
     * @param [holder]  reference to the [ViewHolder] of CartAdapter
     * @param [position]     position of the current layout item
     *
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cartModel = mListOfCartData[position]
        holder.tvName.text = cartModel.name
        // The price is appended after a dollar sign, so a price of 25 shows as "$25".
        holder.tvAmount.text = "$"+cartModel.price
    }

    /**
     * Set the cart items from the view to the Adapter
     *
     * @param [listOfTest]  The ArrayList<CartModel>
     *
     */
    fun setData(listOfTest: ArrayList<CartModel>) {
        // The given list is kept by reference, not copied, so later edits by the caller show only
        // after another notify call.
        mListOfCartData = listOfTest
        // Every row is rebound, since no per-item change is worked out.
        notifyDataSetChanged()
    }

    /**
     * Class whose function is to Hold the View of a Row
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<AppCompatTextView>(R.id.item_test_tv_name)
        val tvAmount = itemView.findViewById<AppCompatTextView>(R.id.item_test_tv_amount)
    }
}
