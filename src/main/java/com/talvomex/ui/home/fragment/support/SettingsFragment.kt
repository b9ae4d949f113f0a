/*
 * Shows and edits two user preferences, language and navigation map. Each is stored as a code, 1
 * or 2, and shown as the first or second entry of a string array resource. setData reads both
 * codes from the saved user details and fills the value labels. Tapping a row opens a
 * DialogStringOption with the two entries, tagged 0 for language or 1 for map. The choice returns
 * through onListItemSelected, which updates the label and sends the code to the presenter, while a
 * third row opens the UpdatePrice screen.
 */
package com.talvomex.ui.home.fragment.support

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.customview.DialogStringOption
import com.talvomex.ui.home.fragment.settings.SettingsInterface
import com.talvomex.ui.home.fragment.settings.SettingsPresenter
import com.talvomex.ui.home.fragment.settings.updateprice.UpdatePrice

class SettingsFragment : BaseFragment(), SettingsInterface.View, DialogStringOption.OnListItemClickListener {
    /**
     * Created in onCreate and detached in onDetach, so it exists before any view callback uses it.
     */
    private lateinit var mPresenter: SettingsInterface.PresenterImpl

    /**
     * Label text for the current language, set by setData and onListItemSelected and passed to the
     * dialog as the current selection.
     */
    private var mSelectedLanguage = ""

    private var mSelectedMap = ""

    /**
     * Assigned in onAttach, which runs before onCreate and view creation, so listeners and setData
     * can read resources through it.
     */
    lateinit var mContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers dereference view!!, which is only non-null once onCreateView has returned
        // the inflated layout.
        setListeners()

        setData()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        mPresenter =  SettingsPresenter(this)

        mPresenter.onAttach()
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        mContext = context
    }

    override fun onDetach()
    {
        super.onDetach()

        mPresenter.onDetach()
    }

    private fun setListeners()
    {
        view!!.findViewById<RelativeLayout>(R.id.setting_rl_language).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val optionList = ArrayList<String>()

                // Only the first two entries are offered, and their order matters: index 0 maps to
                // code 1 and any other entry to code 2.
                optionList.add(mContext.resources.getStringArray(R.array.setting_language)[0])
                optionList.add(mContext.resources.getStringArray(R.array.setting_language)[1])

                val dialogOption = DialogStringOption(mContext)
                // Type 0 tags this dialog as the language picker so onListItemSelected knows which
                // setting changed.
                dialogOption.show(0, optionList, mSelectedLanguage, this@SettingsFragment)
            }
        })

        view!!.findViewById<RelativeLayout>(R.id.setting_rl_map).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val optionList = ArrayList<String>()

                optionList.add(mContext.resources.getStringArray(R.array.setting_navigation)[0])
                optionList.add(mContext.resources.getStringArray(R.array.setting_navigation)[1])

                val dialogOption = DialogStringOption(mContext)
                // Type 1 tags this dialog as the map picker.
                dialogOption.show(1, optionList, mSelectedMap, this@SettingsFragment)
            }
        })


        view!!.findViewById<RelativeLayout>(R.id.section_price).setOnClickListener { startActivity(Intent(activity, UpdatePrice::class.java)) }
    }

    private fun setData()
    {
        val language = Dependencies.getUserDetails().language
        // Any code other than 1, such as 2, falls to the second entry, so the label always shows
        // one of the two array strings.
        if (language == 1)
        {
            mSelectedLanguage = mContext.resources.getStringArray(R.array.setting_language)[0]
        }
        else
        {
            mSelectedLanguage = mContext.resources.getStringArray(R.array.setting_language)[1]
        }

        view!!.findViewById<AppCompatTextView>(R.id.setting_tv_language_value).text = mSelectedLanguage

        val map = Dependencies.getUserDetails().map
        if (map == 1)
        {
            mSelectedMap = mContext.resources.getStringArray(R.array.setting_navigation)[0]
        }
        else
        {
            mSelectedMap = mContext.resources.getStringArray(R.array.setting_navigation)[1]
        }

        view!!.findViewById<AppCompatTextView>(R.id.setting_tv_map_value).text = mSelectedMap
    }

    /**
     * The label and the remembered text are updated before the presenter call, so the screen shows
     * the new choice whatever the presenter does; other option types are ignored.
     */
    override fun onListItemSelected(optionType: Int, selectedOption: String)
    {
        if (optionType == 0)
        {
            mSelectedLanguage = selectedOption

            view!!.findViewById<AppCompatTextView>(R.id.setting_tv_language_value).text = selectedOption

            // The code is derived by string comparison: picking the first setting_language entry
            // sends 1 and anything else sends 2, matching how setData reads it back.
            mPresenter.updateLanguage(if (selectedOption == mContext.resources.getStringArray(R.array.setting_language)[0]) 1 else 2)
        }
        else if (optionType == 1)
        {
            mSelectedMap = selectedOption

            view!!.findViewById<AppCompatTextView>(R.id.setting_tv_map_value).text = selectedOption

            // Same mapping as for language: the first setting_navigation entry sends 1 and the
            // other sends 2.
            mPresenter.updateMap(if (selectedOption == mContext.resources.getStringArray(R.array.setting_navigation)[0]) 1 else 2)
        }
    }

    override fun onListItemClear(selectedOption: String)
    {

    }
}
