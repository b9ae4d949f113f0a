/*
 * Wraps the server's status, message and untyped payload, and converts the payload to a typed
 * model on demand.
 */
package com.talvomex.data.network

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponse {

    @SerializedName("status")
    @Expose
    val statusCode = 0

    @SerializedName("message")
    @Expose
    val message: String? = null

    @SerializedName("data")
    @Expose
    private val data: Any? = null

    /**
     * data holds Gson's generic maps and lists, so a JSON round trip rebuilds it as classRef.
     */
    fun <T> toResponseModel(classRef: Class<T>): T {
        return Gson().fromJson(Gson().toJson(data), classRef)
    }

}
