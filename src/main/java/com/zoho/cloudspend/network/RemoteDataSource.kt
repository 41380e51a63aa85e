/*
 * Builds Retrofit calls against baseDomain for GET, POST and PUT. Each is routed through
 * CookieInterceptor, so requests carry the auth headers whenever a token exists. Callers get an
 * unexecuted Call<String> and choose whether to execute or enqueue it.
 */
package com.zoho.cloudspend.network

import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.UrlUtils
import com.zoho.cloudspend.util.baseDomain
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class RemoteDataSource @Inject constructor(
    private val urlUtils: UrlUtils,
    private val oAuthUtil: OAuthUtil
) {

    /**
     * Each request method builds a new OkHttp client and Retrofit instance, both with 40-second
     * read and connect timeouts.
     */
    private fun getRetrofitClient(): APIInterface {
        val client = OkHttpClient.Builder()
            .readTimeout(40, TimeUnit.SECONDS)
            .connectTimeout(40, TimeUnit.SECONDS)
            .addInterceptor(CookieInterceptor(urlUtils, oAuthUtil))
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseDomain)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        return retrofit.create(APIInterface::class.java)
    }

    /**
     * The signed-in user's details (role, email, organisation, plan).
     */
    val userData: Call<String>
        get() = getResponseString(urlUtils.context.getString(R.string.cost_user_info))

    fun getResponseString(url: String): Call<String> {
        return getRetrofitClient().getAPIResponseString(baseDomain + url)
    }

    fun getPostResponseString(json: String, url: String): Call<String> {
        return getRetrofitClient().getPostAPIResponseString(json, baseDomain + url)
    }

    fun getPutResponseString(json: String, url: String): Call<String> {
        return getRetrofitClient().getPutAPIResponseString(json, baseDomain + url)
    }
}
