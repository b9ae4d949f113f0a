/*
 * Sends a booking's edited template fields with a new status to booking/update_status and moves
 * the view through its loading, success and error states. The TemplateModel list is serialised
 * with Gson and passed through RemoveJSONArray to strip empty "value" entries before posting.
 * Callbacks touch the view only while it is attached.
 */
package com.talvomex.ui.templets

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.CommonResponse
import com.talvomex.data.template.TemplateModel
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import java.lang.reflect.Type
import org.json.JSONObject

class TempletPresenter(_view: TempletInterface.View) : BasePresenter(), TempletInterface.PresenterImpl {
    var view: TempletInterface.View = _view

    /**
     * The interface calls the second parameter value; here it is sent as the status field.
     */
    override fun updateSteps(dataList: ArrayList<TemplateModel>, status: String, bookingId: String) {
        if (!isNetworkConnected()) {
            view.showSnackbar(R.string.error_no_internet, AppConstants.SnackBarType.ERROR)
        } else {
            val mJsonParams = mutableMapOf<String, Any>()
            mJsonParams["access_token"] = Dependencies.getAccessToken()
            mJsonParams["user_type"] = 2
            mJsonParams["booking_id"] = bookingId
            mJsonParams["status"] = status

            // The TypeToken keeps the generic list type, so Gson serialises each element as a
            // TemplateModel and the resulting tree can be read as a JsonArray.
            val itemListType: Type = object : TypeToken<List<TemplateModel?>?>() {}.getType()
            val jsonData = Gson().toJsonTree(dataList, itemListType)
            val array = RemoveJSONArray(jsonData.asJsonArray)

            mJsonParams["custom_fields"] = array

            // The access token is left out of the logged parameters.
            Log.d("Details : ", "Param : " + JSONObject(mJsonParams - "access_token"))
            view.showLoading()
            model.postData("booking/update_status", mJsonParams,
                    object : BaseInterface.Model.ApiListener {
                        // On success the view reloads its data and hides the loader, and the
                        // screen closes once the user confirms the bottom message.
                        override fun onSuccess(response: CommonResponse) {
                            if (isViewAttached()) {
                                view.setData()
                                var mPositiveListener = Runnable { view.closeView() }
                                view.hideLoading()
                                view.showMessageFromBottom("Updated Successfully",false, getString(R.string.text_okay), mPositiveListener)
                            }
                        }

                        // Server error text is shown as received; the overload with no argument
                        // falls back to a generic retry message.
                        override fun onError(message: String) {
                            if (isViewAttached()) {
                                view.hideLoading()
                                view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                            }
                        }

                        override fun onError() {
                            if (isViewAttached()) {
                                view.hideLoading()
                                view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                            }
                        }
                    })
        }
    }

    // Removes the "value" entry from every field whose value is missing or empty.
    fun RemoveJSONArray(jarray: JsonArray): JsonArray {
        val Njarray = JsonArray()
        // Njarray holds the same JsonObject instances as jarray, so removing a key also changes
        // the input array.
        Njarray.addAll(jarray)
        try {
            // For example, [{"value":""},{"value":"x"}] becomes [{},{"value":"x"}].
            for (i in 0 until jarray.size()) {
                val jsonobject = jarray[i].asJsonObject
                if (jsonobject.has("value")) {
                    // asString throws for a value that is not a primitive, such as JsonNull, and
                    // asJsonObject throws for elements that are not objects. The catch then ends
                    // the loop, and later fields keep their entries.
                    if (jsonobject["value"] == null || jsonobject["value"].asString.length == 0) {
                        jsonobject.remove("value")
                        Njarray[i] = jsonobject
                    }
                }
            }
        } catch (je: Exception) {
            je.printStackTrace()
        }
        return Njarray
    }
}
