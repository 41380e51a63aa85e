/*
 * Retrofit service with three methods that send GET, POST or PUT to a full URL passed via @Url and
 * return the response body as a String.
 */
package com.zoho.cloudspend.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface APIInterface {

    @GET
    fun getAPIResponseString(@Url url: String): Call<String>

    @POST
    fun getPostAPIResponseString(@Body json: String, @Url url: String): Call<String>

    @PUT
    fun getPutAPIResponseString(@Body json: String, @Url url: String): Call<String>
}
