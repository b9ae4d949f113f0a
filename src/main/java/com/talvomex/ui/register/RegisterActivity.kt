/*
 * Collects the sign-up form and hands it to the presenter, which reports back by calling
 * closeScreen. The back arrow and the register button share onClick. The presenter is attached in
 * onCreate and detached in onDestroy.
 */
package com.talvomex.ui.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.util.location.LocationFetcher

/**
 * The merchant's sign-up form. The address is placed at the device's last known location.
 */
class RegisterActivity : BaseActivity(), RegisterInterface.View, View.OnClickListener {

    private lateinit var mPresenter: RegisterInterface.PresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        findViewById<AppCompatTextView>(R.id.header_tv_label).text = getString(R.string.register_tv_header)
        findViewById<AppCompatImageView>(R.id.header_iv_back).setOnClickListener(this)
        findViewById<Button>(R.id.register_btn).setOnClickListener(this)
        mPresenter = RegisterPresenter(this)
        mPresenter.onAttach()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Each value is trimmed, so "  abc " is sent as "abc", and an empty field is sent as an empty
     * string.
     */
    private fun text(id: Int) = findViewById<TextInputEditText>(id).text.toString().trim()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.register_btn -> {
                // Without permission or any stored fix this is null, and the position falls back
                // to 0.0, 0.0.
                val location = LocationFetcher.getLastKnownLocation(this)
                // The arguments follow registerUser's parameter order; gender is passed as the raw
                // text typed into its field.
                mPresenter.registerUser(
                    text(R.id.register_et_first_name), text(R.id.register_et_last_name),
                    text(R.id.register_et_dob), text(R.id.register_et_gender), text(R.id.register_et_email),
                    text(R.id.register_et_country_code), text(R.id.register_et_mobile), text(R.id.register_et_address),
                    LatLng(location?.latitude ?: 0.0, location?.longitude ?: 0.0),
                    text(R.id.register_et_company), text(R.id.register_et_business_phone)
                )
            }
            R.id.header_iv_back -> finish()
        }
    }
}
