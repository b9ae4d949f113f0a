/*
 * Connects the template screen and its presenter: the presenter submits edited fields for a
 * booking, and the view then refreshes or closes.
 */
package com.talvomex.ui.templets

import com.talvomex.data.template.TemplateModel
import com.talvomex.ui.base.BaseInterface

interface TempletInterface {
    interface View : BaseInterface.View {
        fun setData()
        fun closeView()
    }

    interface PresenterImpl : BaseInterface.PresenterImpl {
        fun updateSteps(dataList: ArrayList<TemplateModel>, value: String, bookingId: String);
    }
}
