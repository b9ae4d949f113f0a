/*
 * Profile screen of the signed-in merchant, read from Dependencies.getUserDetails. refreshTheViews
 * fills and locks the fields and hides the save button; makeViewsEditable unlocks them and shows
 * it, and the save button's visibility is what marks edit mode. Saving reads the fields, the last
 * known location and any uploaded picture URL and hands them to the presenter. Picking a picture
 * copies it to a cache file for the presenter's upload.
 */
package com.talvomex.ui.home.fragment.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.ui.base.BaseFragment
import com.talvomex.ui.details.ChangePasswordActivity
import com.talvomex.util.location.LocationFetcher
import java.io.File

/**
 * Shows the stored merchant. The toolbar's edit icon makes the fields editable; a picked picture
 * is uploaded at once and its URL goes with the next save.
 */
class ProfileFragment : BaseFragment(), ProfileInterface.View, View.OnClickListener {

    lateinit var mContext: Context
    /**
     * Created and attached in onCreate, and detached in onDetach.
     */
    private lateinit var mPresenter: ProfileInterface.PresenterImpl
    private var mProfilePicURL = ""
    /**
     * The order matters: refreshTheViews pairs these ids by index with its values array, and the
     * save handler reads text[0] to text[6] by position.
     */
    private val fields = intArrayOf(
        R.id.profile_et_first_name, R.id.profile_et_last_name, R.id.profile_et_dob, R.id.profile_et_gender,
        R.id.profile_et_country_code, R.id.profile_et_mobile, R.id.profile_et_address
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = ProfilePresenter(this)
        mPresenter.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
        mPresenter.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageView>(R.id.profile_iv_pic).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_btn_save).setOnClickListener(this)
        view.findViewById<View>(R.id.profile_tv_change_password).setOnClickListener(this)
        refreshTheViews()
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view, so these helpers
     * work only between onCreateView and the view's destruction.
     */
    private fun field(id: Int) = requireView().findViewById<TextInputEditText>(id)

    override fun refreshTheViews() {
        val user = Dependencies.getUserDetails()
        // Gender is shown as text: 1 becomes "Male", and anything else, including null, becomes
        // "Female".
        val values = arrayOf(user.firstName, user.lastName, user.dob, if (user.gender == 1) "Male" else "Female",
            user.countryCode, user.mobile, user.address)
        for (i in fields.indices) {
            field(fields[i]).setText(values[i])
            field(fields[i]).isEnabled = false
        }
        // Email sits outside fields, so makeViewsEditable never unlocks it.
        field(R.id.profile_et_email).setText(user.email)
        field(R.id.profile_et_email).isEnabled = false
        requireView().findViewById<Button>(R.id.profile_btn_save).visibility = View.GONE
        loadPicture(user.profilePic)
    }

    fun makeViewsEditable() {
        for (id in fields) {
            field(id).isEnabled = true
        }
        requireView().findViewById<Button>(R.id.profile_btn_save).visibility = View.VISIBLE
    }

    override fun setProfilePicURL(picURL: String) {
        // Stored for the next save and shown at once.
        mProfilePicURL = picURL
        loadPicture(picURL)
    }

    private fun loadPicture(url: String?) {
        if (!url.isNullOrEmpty()) {
            Glide.with(this).load(url).into(requireView().findViewById<AppCompatImageView>(R.id.profile_iv_pic))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The picture can be picked only in edit mode, that is, while the save button is
            // visible.
            R.id.profile_iv_pic -> if (requireView().findViewById<Button>(R.id.profile_btn_save).visibility == View.VISIBLE) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
            }
            R.id.profile_btn_save -> {
                // This is null when there is no permission or no fix, in which case 0.0, 0.0 is
                // sent.
                val location = LocationFetcher.getLastKnownLocation(requireActivity())
                val text = fields.map { field(it).text.toString().trim() }
                // Arguments are taken by index from fields: 0 first name, 1 last name, 6 address,
                // 2 date of birth, 4 country code, 5 mobile, and 3 gender as its displayed text.
                // mProfilePicURL stays "" unless a picture was uploaded.
                mPresenter.updateProfile(text[0], text[1], text[6], LatLng(location?.latitude ?: 0.0, location?.longitude ?: 0.0),
                    text[2], text[4], text[5], text[3], mProfilePicURL)
            }
            R.id.profile_tv_change_password -> startActivity(Intent(mContext, ChangePasswordActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            // The picked image is copied to a file, which the upload sends as a multipart part.
            val file = File(mContext.cacheDir, "profile_pic.jpg")
            // Each pick overwrites the same cache file.
            mContext.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            mPresenter.updateUserImage(file)
        }
    }

    companion object {
        private const val REQUEST_PICK_IMAGE = 301
    }
}
