/*
 * Lets the user change their password and leave the screen. onCreate sets the layout, creates and
 * attaches a ChangePasswordPresenter with this activity as its view, wires the click listeners and
 * sets the header label. A click on the change button hides the keyboard, reads the old and new
 * password fields and hands them to the presenter's updateProfile. The back icon hides the
 * keyboard and finishes the activity, and closeView also finishes it. onDestroy detaches the
 * presenter.
 */
package com.talvomex.ui.details

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.changepassword.ChangePasswordInterface
import com.talvomex.ui.changepassword.ChangePasswordPresenter
import com.talvomex.util.CommonUtil

class ChangePasswordActivity : BaseActivity(), ChangePasswordInterface.View,
    View.OnClickListener {

    /**
     * Instance of ChangePasswordPresenter to perform actions
     */
    lateinit var mPresenter: ChangePasswordInterface.PresenterImpl


    lateinit var mBookingDetails: BookingDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)

        // The presenter is created and attached before setListeners runs, so any click handled in
        // onClick already has a presenter to call.
        mPresenter = ChangePasswordPresenter(this)
        mPresenter.onAttach()

        setListeners()
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with onAttach in onCreate, so the presenter is attached for the activity's
        // whole life.
        mPresenter.onDetach()
    }

    /**
     * Method to add listener to UI Components
     */
    fun setListeners() {
        findViewById<Button>(R.id.change_pass_btn).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.header_iv_back).setOnClickListener(this)
    }

    /**
     * Method to set data for UI Components
     */
    fun setData() {
        findViewById<AppCompatTextView>(R.id.header_tv_label).text = getString(R.string.change_pass_tv_header)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.agent.talvomex.R.id.change_pass_btn -> {
                CommonUtil.hideKeyboard(this, findViewById<Button>(R.id.change_pass_btn))
                // Leading and trailing whitespace is trimmed from both fields before they reach
                // the presenter, so " abc " is sent as "abc".
                val oldPass = findViewById<TextInputEditText>(R.id.change_pass_et_old_pass).text?.trim().toString()
                val newPass = findViewById<TextInputEditText>(R.id.change_pass_et_new_pass).text?.trim().toString()
                mPresenter.updateProfile(oldPass, newPass)

            }
            com.agent.talvomex.R.id.header_iv_back -> {
                CommonUtil.hideKeyboard(this, findViewById<AppCompatImageView>(R.id.header_iv_back))
                finish()
            }
        }
    }

    /**
     * Finishing here ends the screen in the same way as the back icon, but without hiding the
     * keyboard first.
     */
    override fun closeView() {
        finish()
    }
}
