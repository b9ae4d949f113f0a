/*
 * Contract between the sign-up screen and its presenter: the presenter takes the form values plus
 * a map position, and the view only needs to be able to close.
 */
package com.talvomex.ui.register

import com.google.android.gms.maps.model.LatLng
import com.talvomex.ui.base.BaseInterface

interface RegisterInterface {

    interface View : BaseInterface.View {
        /**
         * Called only after the user confirms the sign-up success message.
         */
        fun closeScreen()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun registerUser(firstName: String, lastName: String, dob: String, gender: String, email: String, countryCode: String, mobile: String, address: String, latLng: LatLng, company: String, businessPhone: String)
    }
}
