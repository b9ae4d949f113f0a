/*
 * Sends form-style requests through a Retrofit ApiInterface built from the shared ApiClient.client
 * and reports each reply to the caller's ApiListener. Each of the four methods builds and enqueues
 * an asynchronous call, then applies the same decision: a body whose statusCode is 200 goes to
 * onSuccess, any other body yields its message if present, a missing body yields the HTTP reason
 * phrase if non-empty, and transport failures yield a bare onError(). postMultipartData also
 * assembles a multipart body with credentials before sending. ApiClient.client must be set before
 * any call, since it is dereferenced with !!.
 */
package com.talvomex.ui.base

import com.talvomex.data.Dependencies
import com.talvomex.data.network.ApiClient
import com.talvomex.data.network.ApiInterface
import com.talvomex.data.network.CommonResponse
import com.talvomex.data.network.MultipartParams
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Holds no state and creates a fresh ApiInterface proxy on every call, so one instance can serve
 * any number of requests.
 */
class BaseModel : BaseInterface.Model {

    override fun getData(url: String, mapBody: Map<String, Any?>, apiListener: BaseInterface.Model.ApiListener) {
        // mapBody.toMap() hands Retrofit a copy, so changes the caller makes to its map after this
        // call do not reach the request.
        val call = ApiClient.client!!.create(ApiInterface::class.java).getData(url, mapBody.toMap())
        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                // Success is judged by the statusCode inside the body, not by the HTTP status: an
                // HTTP 200 reply whose body carries statusCode 401 still goes to onError.
                if (response.body() != null) {
                    val body = response.body()!!
                    if (body.statusCode == 200) {
                        apiListener.onSuccess(body)
                    } else if (body.message != null) {
                        apiListener.onError(body.message)
                    } else {
                        apiListener.onError()
                    }
                } else {
                    // Retrofit leaves body() null on non-2xx replies, so the HTTP reason phrase is
                    // used here; under HTTP/2 that phrase is often empty and the bare onError() is
                    // taken.
                    if (response.message().isNotEmpty()) {
                        apiListener.onError(response.message())
                    } else {
                        apiListener.onError()
                    }
                }
            }

            // Connection, timeout and parsing failures land here; the Throwable is dropped, so the
            // listener cannot tell them apart.
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                apiListener.onError()
            }
        })
    }

    override fun postData(url: String, mapBody: Map<String, Any?>, apiListener: BaseInterface.Model.ApiListener) {
        // Unlike getData and putData, the non-200 branch here reaches the bare onError() through a
        // caught exception rather than a null check.
        val call = ApiClient.client!!.create(ApiInterface::class.java).postData(url, mapBody.toMap())
        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.body() != null) {
                    val body = response.body()!!
                    if (body.statusCode == 200) {
                        apiListener.onSuccess(body)
                    } else {
                        try {
                            // A null message makes !! throw, and the catch turns that into the
                            // bare onError(), matching the else branches of the other methods.
                            apiListener.onError(body.message!!)
                        } catch (e: Exception) {
                            apiListener.onError()
                        }
                    }
                } else {
                    if (response.message().isNotEmpty()) {
                        apiListener.onError(response.message())
                    } else {
                        apiListener.onError()
                    }
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                apiListener.onError()
            }
        })
    }

    override fun putData(url: String, mapBody: Map<String, Any?>, apiListener: BaseInterface.Model.ApiListener) {
        val call = ApiClient.client!!.create(ApiInterface::class.java).putData(url, mapBody.toMap())
        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.body() != null) {
                    val body = response.body()!!
                    if (body.statusCode == 200) {
                        apiListener.onSuccess(body)
                    } else if (body.message != null) {
                        apiListener.onError(body.message)
                    } else {
                        apiListener.onError()
                    }
                } else {
                    if (response.message().isNotEmpty()) {
                        apiListener.onError(response.message())
                    } else {
                        apiListener.onError()
                    }
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                apiListener.onError()
            }
        })
    }

    // The multipart body is built here from the access token, user type and file, with the
    // caller's parts from mapBody added over them; a given file stands for the caller's "files"
    // part, so the file goes once, with its name.
    override fun postMultipartData(url: String, mapBody: Map<String, RequestBody>, file: File?, apiListener: BaseInterface.Model.ApiListener
    ) {
        // The access token is read from Dependencies when the call is built, and user_type is 2,
        // unless the caller passes its own.
        val call = ApiClient.client!!.create(ApiInterface::class.java)
            .postMultipartData(url, MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken())
                    .add("user_type", 2)
                    .addFile("files",file).build().map.apply { putAll(mapBody.filterKeys { file == null || it != "files" }) })
        // The reply handling from here on is the same as in getData, so a change to the success
        // rule has to be made in all four methods.
        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.body() != null) {
                    val body = response.body()!!
                    if (body.statusCode == 200) {
                        apiListener.onSuccess(body)
                    } else if (body.message != null) {
                        apiListener.onError(body.message)
                    } else {
                        apiListener.onError()
                    }
                } else {
                    if (response.message().isNotEmpty()) {
                        apiListener.onError(response.message())
                    } else {
                        apiListener.onError()
                    }
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                apiListener.onError()
            }
        })
    }

}
