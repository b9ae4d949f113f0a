/*
 * Contract for the splash screen: the presenter's init starts the startup checks, which end in one
 * of the three view calls.
 */
package com.talvomex.ui.splash

import com.talvomex.ui.base.BaseInterface

interface SplashInterface {
    interface View : BaseInterface.View {
        fun showLoginScreen()
        fun showHomeScreen()
        fun openPlayStore(packageName: String, link: String)
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun init()
    }
}
