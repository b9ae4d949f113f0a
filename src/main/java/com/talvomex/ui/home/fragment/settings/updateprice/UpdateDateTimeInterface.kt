/*
 * Pairs a view that can close itself and save its entered values with a presenter that sends one
 * combined time and distance price update.
 */
package com.talvomex.ui.home.fragment.settings.updateprice

import com.talvomex.ui.base.BaseInterface

interface UpdateDateTimeInterface {
    interface View:BaseInterface.View{
        fun closeView()
        fun setData()
    }
    interface PresenterImpl:BaseInterface.PresenterImpl{
        fun updatePrice(timeType: Int,
                        timeValue: Double,
                        distanceType: Int,
                        distanceValue: Double)
    }
}
