/*
 * Contract linking a closable change-password screen to a presenter that submits old and new
 * passwords.
 */
package com.talvomex.ui.changepassword

import com.talvomex.ui.base.BaseInterface

interface ChangePasswordInterface {
    interface View : BaseInterface.View {
        fun closeView()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun updateProfile(oldPassword: String, newPassword: String)
    }
}
