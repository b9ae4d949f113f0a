/*
 * Gives presenters a shared BaseModel, string lookup through the application context, a
 * view-attached flag set by onAttach and cleared by onDetach, and a network check delegated to
 * CommonUtil.
 */
package com.talvomex.ui.base

import com.talvomex.MyApplication
import com.talvomex.util.CommonUtil

open class BasePresenter : BaseInterface.PresenterImpl {

    var mIsViewAttached: Boolean = false
    open val model = BaseModel()

    override fun getString(resourceId: Int): String {
        return MyApplication.getAppContext().getString(resourceId)
    }

    override fun onAttach() {
        mIsViewAttached = true
    }

    override fun onDetach() {
        mIsViewAttached = false
    }

    open fun isViewAttached(): Boolean {
        return mIsViewAttached
    }

    open fun isNetworkConnected(): Boolean {
        return CommonUtil.isNetworkAvailable()
    }
}
