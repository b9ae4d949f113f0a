/*
 * Contract for the settings screen, whose presenter sends a new map or language code.
 */
package com.talvomex.ui.home.fragment.settings

import com.talvomex.ui.base.BaseInterface

interface SettingsInterface {
    interface View : BaseInterface.View

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun updateMap(mapCode: Int)
        fun updateLanguage(languageCode: Int)
    }
}
