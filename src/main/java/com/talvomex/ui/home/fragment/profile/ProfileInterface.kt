/*
 * Contract between the profile screen and its presenter: the presenter checks and sends profile
 * edits and uploads a picture file, and then tells the view to refresh or passes it the uploaded
 * picture's URL.
 */
package com.talvomex.ui.home.fragment.profile

import com.google.android.gms.maps.model.LatLng
import com.talvomex.ui.base.BaseInterface
import java.io.File

interface ProfileInterface {
    interface View : BaseInterface.View {
        fun refreshTheViews()
        fun setProfilePicURL(picURL: String)
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun updateProfile(firstName: String, lastName: String, address: String, latLng: LatLng, dob: String, countryCode: String, mobile: String, gender: String, profilePicURL: String)
        fun updateUserImage(userImage: File)
    }
}
