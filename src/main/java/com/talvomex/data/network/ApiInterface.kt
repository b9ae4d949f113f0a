/*
 * Declares generic Retrofit calls, one per HTTP verb, where the endpoint path comes at call time
 * through @Url and every reply is parsed into the CommonResponse envelope.
 */
package com.talvomex.data.network

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiInterface {

    @GET
    fun getData(@Url url: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Call<CommonResponse>

    @POST
    fun postData(@Url url: String, @Body map: Map<String, @JvmSuppressWildcards Any?>): Call<CommonResponse>

    @Multipart
    @POST
    fun postMultipartData(
        @Url url: String,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody?>
    ): Call<CommonResponse>

    @PUT
    fun putData(@Url url: String, @Body map: Map<String, @JvmSuppressWildcards Any?>): Call<CommonResponse>

}
