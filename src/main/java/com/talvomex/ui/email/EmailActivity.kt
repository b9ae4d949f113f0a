/*
 * Forgot-password screen. The button sends the trimmed email text to the presenter. The login link
 * hides the keyboard and closes the screen. After a successful request, the presenter closes the
 * screen through closeScreen once the user confirms the success message. The presenter is attached
 * in onCreate and detached in onDestroy.
 */
package com.talvomex.ui.email

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.util.CommonUtil

class EmailActivity : BaseActivity(), EmailInterface.View, View.OnClickListener {

    private lateinit var mPresenter: EmailInterface.PresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email)
        setListeners()

        mPresenter = EmailPresenter(this)
        mPresenter.onAttach()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    fun setListeners() {
        findViewById<Button>(R.id.email_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.email_tv_login).setOnClickListener(this)

    }

    /**
     * Called by the presenter from the okay action of the success message.
     */
    override fun closeScreen() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.agent.talvomex.R.id.email_btn -> {
                // Validation and the network check happen in the presenter, so any trimmed text,
                // empty included, is passed through.
                mPresenter.sendResetPasswordLink( findViewById<TextInputEditText>(R.id.email_et).text.toString().trim())
            }
            com.agent.talvomex.R.id.email_tv_login -> {
                // The keyboard is hidden before finish so it closes together with this screen.
                CommonUtil.hideKeyboard(this,findViewById<TextInputEditText>(R.id.email_et))
                this.finish()
            }
        }
    }

}
