/*
 * Lets the user edit time and distance pricing, starting from values previously stored through
 * Dependencies. Each unit field opens a two-option picker, and the choice comes back through
 * onListItemSelected. The update button validates the fields, maps the chosen units to numeric
 * type codes and hands them to the presenter. On success the presenter calls setData to store the
 * same values, then closeView to finish the activity. The presenter is attached in onCreate and
 * detached in onDestroy.
 */
package com.talvomex.ui.home.fragment.settings.updateprice

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.customview.DialogStringOption

class UpdatePrice : BaseActivity(), UpdateDateTimeInterface.View, DialogStringOption.OnListItemClickListener {

    /**
     * These hold the chosen unit labels. The type codes that are sent and stored come from them by
     * exact string match, so the labels must stay equal to the picker options.
     */
    private var mSelectedDistance =""
    private var mSelectedTime = ""
    private lateinit var mPresenter:UpdateDateTimeInterface.PresenterImpl
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_date_time_price)

        // Attaching before any request can be made lets the presenter's isViewAttached checks pass
        // when callbacks arrive.
        mPresenter = UpdateDateTimePresenter(this)
        mPresenter.onAttach()
        setInitialData()
        setListeners()

        findViewById<Button>(R.id.btnUpdate).setOnClickListener{
            // The four fields must be non-blank, and the two values numbers, before the values are
            // parsed.
            if(isValid()) {
                val setAmount = findViewById<TextInputEditText>(R.id.etTimeValue)
                val timeValue = setAmount.text.toString().toDouble()

                val setAmountDistance = findViewById<TextInputEditText>(R.id.etDistanceValue)
                val distanceValue = setAmountDistance.text.toString().toDouble()
                // Type codes: 1 = KM / Second, 2 = Miles / Minute
                val distanceType = if(mSelectedDistance=="Miles") 2 else 1

                // Only the exact label "Minute" maps to 2; "Second" or any other text maps to 1.
                val timeType = if(mSelectedTime=="Minute") 2 else 1

                mPresenter.updatePrice(timeType,timeValue,distanceType,distanceValue)

            }
        }
    }
    private fun setListeners(){
        findViewById<TextInputEditText>(R.id.etDistanceType)
            .setOnClickListener{

                // The first argument 0 tags this picker as distance, and onListItemSelected uses
                // that tag to choose which field to update; the current choice is also passed in.
                val list = ArrayList<String>()
                list.add("KM")
                list.add("Miles")
                DialogStringOption(this).show(0,list,mSelectedDistance,this)
            }

        findViewById<TextInputEditText>(R.id.etTimeType)
            .setOnClickListener{

                // The time picker uses tag 1, and its labels must match the "Minute" comparison
                // used when building type codes.
                val list = ArrayList<String>()
                list.add("Second")
                list.add("Minute")
                DialogStringOption(this).show(1,list,mSelectedTime,this)
            }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so each press shows at most one
     * toast. Values are trimmed and must parse as numbers; for example "  12.5 " passes while
     * "12,5" fails.
     */
    private fun isValid():Boolean{
        if(findViewById<TextInputEditText>(R.id.etDistanceType).text.toString().trim().isEmpty()){
            Toast.makeText(this, "Distance Type Selection is required", Toast.LENGTH_SHORT).show()
            return false
        }

        if(findViewById<TextInputEditText>(R.id.etDistanceValue).text.toString().trim().toDoubleOrNull() == null){
            Toast.makeText(this, "Distance value is required", Toast.LENGTH_SHORT).show()
            return false
        }

        if(findViewById<TextInputEditText>(R.id.etTimeType).text.toString().trim().isEmpty()){
            Toast.makeText(this, "Time Type Selection is required", Toast.LENGTH_SHORT).show()
            return false
        }

        if(findViewById<TextInputEditText>(R.id.etTimeValue).text.toString().trim().toDoubleOrNull() == null){
            Toast.makeText(this, "Time value is required", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Option type 0 is distance and 1 is time; any other value is ignored.
     */
    override fun onListItemSelected(optionType: Int, selectedOption: String) {
        if(optionType==0){
            mSelectedDistance = selectedOption
            findViewById<TextInputEditText>(R.id.etDistanceType)
                .setText(mSelectedDistance)
        }else if(optionType==1){
            mSelectedTime = selectedOption
            findViewById<TextInputEditText>(R.id.etTimeType)
                .setText(mSelectedTime)
        }

    }

    override fun onListItemClear(selectedOption: String) {
        TODO("Not yet implemented")
    }

    override fun closeView() {
        finish()
    }

    /**
     * Detaching makes pending request callbacks see the view as gone and skip it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    /**
     * Re-reads the current fields rather than the values that were sent, and stores everything as
     * strings. For example, a time field of "5" with Minute selected is stored as "2" and "5.0".
     */
    override fun setData() {

        val setAmount = findViewById<TextInputEditText>(R.id.etTimeValue)
        val timeValue = setAmount.text.toString().toDouble()

        val setAmountDistance = findViewById<TextInputEditText>(R.id.etDistanceValue)
        val distanceValue = setAmountDistance.text.toString().toDouble()
        val distanceType = if(mSelectedDistance=="Miles") 2 else 1

        val timeType = if(mSelectedTime=="Minute") 2 else 1

        Dependencies.updatePriceValues("$timeType","$timeValue","$distanceType","${distanceValue}")
    }

    /**
     * Stored types other than "2", including an absent value, fall back to KM and Second. Stored
     * values go into the fields as they are, so isValid still checks them before anything is sent.
     */
    private fun setInitialData(){
        val distanceType = Dependencies.getString("distance_type")
        val timeType = Dependencies.getString("time_type")
        val typeValue = Dependencies.getString("type_value")
        val  distanceValue= Dependencies.getString("distance_value")

        mSelectedDistance = "KM"
        if(distanceType.equals("2")){
            mSelectedDistance = "Miles"
        }

        mSelectedTime = "Second"
        if(timeType.equals("2")){
            mSelectedTime = "Minute"
        }

        findViewById<TextInputEditText>(R.id.etDistanceType)
            .setText(mSelectedDistance)
        findViewById<TextInputEditText>(R.id.etTimeType)
            .setText(mSelectedTime)

        findViewById<TextInputEditText>(R.id.etTimeValue)
            .setText(typeValue)
        findViewById<TextInputEditText>(R.id.etDistanceValue)
            .setText(distanceValue)
        setListeners()
    }


}
