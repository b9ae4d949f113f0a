/*
 * Contract for the forgot-password screen: the presenter sends the link, and the view closes
 * itself.
 */
package com.talvomex.ui.email

import com.talvomex.ui.base.BaseInterface

interface EmailInterface {
    interface View : BaseInterface.View {
        fun closeScreen()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun sendResetPasswordLink(email: String)
    }
}
