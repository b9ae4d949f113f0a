/*
 * Shows support contact options and handles taps on them through a single click listener. The call
 * label passes the support_tv_call string to Utils.phoneCall, and the email label passes the
 * support_tv_email string to Utils.sendMail. Listeners are attached in onViewCreated once the
 * layout exists, and the context comes from onAttach.
 */
package com.talvomex.ui.home.fragment.support

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.talvomex.R
import com.talvomex.ui.base.BaseFragment
import com.talvomex.util.Utils

class SupportFragment : BaseFragment(), View.OnClickListener
{
    // Set in onAttach, before the view exists, so it is available to every click.
    lateinit var mContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        setListeners()
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        mContext = context
    }

    fun setListeners()
    {
        // All three labels share this fragment as listener; onClick tells them apart by view id.
        view!!.findViewById<AppCompatTextView>(R.id.support_tv_call).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.support_tv_email).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.support_tv_chat).setOnClickListener(this)
    }

    override fun onClick(v: View?)
    {
        // The safe call makes a null view match no branch, so nothing happens.
        if (v?.id == R.id.support_tv_call)
        {
            Utils.phoneCall(mContext, getString(R.string.support_tv_call))
        }
        else if (v?.id == R.id.support_tv_email)
        {
            Utils.sendMail(mContext, getString(R.string.support_tv_email), "", "")
        }
        else if (v?.id == R.id.support_tv_chat)
        {

        }
    }

}
