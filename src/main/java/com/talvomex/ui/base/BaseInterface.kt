/*
 * Groups the contracts for a view, model and presenter arrangement. View lists the feedback a
 * screen must offer, and BaseFragment implements it. Model lists the network calls, which report
 * back through ApiListener. PresenterImpl covers a presenter's attach and detach and its string
 * lookup.
 */
package com.talvomex.ui.base

import com.talvomex.data.network.CommonResponse
import java.io.File
import okhttp3.RequestBody

interface BaseInterface {

    interface View {

        fun showLoading()

        fun showLoading(message: String?)

        fun hideLoading()

        fun handleNotification()

        fun reloadData(type: String, bookingId: String, status: String)

        fun showSnackbar(message: String, type: Int)

        /**
         * Here message is a string resource id; the String overload takes ready text.
         */
        fun showSnackbar(message: Int, type: Int)

        /* This method will use to show the alert message with button */
        fun showMessageFromBottom(
            message: String,
            isCancelable: Boolean,
            positiveBtnText: String,
            positiveBtnRunnable: Runnable?
        )

        /* This method will use to show the alert message with button */
        fun showMessageFromBottom(
            title: String,
            message: String,
            isCancelable: Boolean,
            positiveBtnText: String,
            positiveBtnRunnable: Runnable?
        )

        /* This method will use to show the alert message with two button */
        fun showMessageFromBottom(
            message: String,
            isCancelable: Boolean,
            positiveBtnText: String,
            negativeBtnText: String,
            positiveBtnRunnable: Runnable?,
            negativeBtnRunnable: Runnable?
        )


        /**
         * This is the full form: title and negativeBtnText are nullable, so the shorter overloads
         * pass null to drop the title or the second button.
         */
        fun showMessageFromBottom(
            title: String?,
            message: String,
            isCancelable: Boolean,
            positiveBtnText: String,
            negativeBtnText: String?,
            positiveBtnRunnable: Runnable?,
            negativeBtnRunnable: Runnable?
        )

    }

    interface Model {
        /**
         * Each Model request reports through these callbacks: onSuccess with a CommonResponse, or
         * one of two onError forms, with or without a message.
         */
        interface ApiListener {
            fun onSuccess(response: CommonResponse)
            fun onError(message: String)
            fun onError()
        }

        /**
         * Request fields are passed in mapBody as key-value pairs, and values may be null.
         */
        fun postData(url: String, mapBody: Map<String, Any?>, apiListener: ApiListener)
        fun getData(url: String, mapBody: Map<String, Any?>, apiListener: ApiListener)
        fun putData(url: String, mapBody: Map<String, Any?>, apiListener: ApiListener)
        /**
         * The form parts arrive as prebuilt RequestBody values, and file is nullable, so an upload
         * may carry no file.
         */
        fun postMultipartData(
            url: String,
            mapBody: Map<String, RequestBody>,
            file: File?,
            apiListener: Model.ApiListener
        )


    }

    /**
     * onAttach and onDetach bracket the presenter's time with its view; getString returns the text
     * for a resource id.
     */
    interface PresenterImpl {
        fun onAttach()
        fun onDetach()

        fun getString(resId: Int): String
    }


}
