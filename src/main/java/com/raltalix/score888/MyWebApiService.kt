/*
 * Sends purchase data to the app's server and swaps a Google authorization code for an access
 * token. verifyPurchaseSend, purchaseSend and testSend each build a list of name/value PostParam
 * pairs. They then start a new thread that hands the list to postSend, which encodes it as JSON,
 * POSTs it and passes the reply string to the callback on that worker thread. All postSend calls
 * share one AtomicBoolean, so only one request runs at a time. getGoogleAccessToken instead uses
 * Retrofit to post a form-encoded token request and hands back the access_token or the HTTP status
 * code.
 */
package com.raltalix.score888

import android.content.Context
import android.util.Log
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class MyWebApiService {
    /**
     * True while a postSend request is in flight. It is cleared in finally, so an exception during
     * the request does not leave it set.
     */
    private val isSending = AtomicBoolean(false)
    /**
     * Reassigned on every getGoogleAccessToken call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var retrofit: Retrofit

    /**
     * Sends postParams as a JSON array on the calling thread, so callers run it on a worker
     * thread. callback gets the body on HTTP 200, "" on any other status, or the exception message
     * if connecting, writing or reading throws.
     */
    private fun postSend(url: String, postParams: ArrayList<PostParam>, callback: (String) -> Unit) {
        val conn = URL(url).openConnection() as HttpURLConnection

        // A call made while another request is running returns here without sending, and its
        // callback is never invoked.
        if(!isSending.compareAndSet(false, true)) return

        conn.doInput = true
        conn.doOutput = true
        conn.useCaches = false
        conn.requestMethod = "POST"
        conn.readTimeout = 5000
        conn.setRequestProperty("Connection", "Keep-Alive")
        conn.setRequestProperty("Content-Type", "application/json")

        // This appends to the caller's list. For example, two purchase entries plus versionCode
        // from verifyPurchaseSend go out as four elements.
        postParams.add(PostParam("device", "android"))

        var return_code = ""
        try {
            val outputStream = conn.outputStream
            val bw = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
            // Serializes the list as a JSON array of objects such as
            // {"name":"device","value":"android"}.
            bw.write(Json.encodeToString(postParams))
            bw.flush()
            bw.close()
            outputStream.close()

            conn.connect()
            // Reading responseCode blocks until the server answers; readTimeout caps each read
            // wait at 5000 ms.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {                       //success to send
                val inputStream = conn.inputStream
                return_code = inputStream.bufferedReader().readText()
                // A 200 reply with an empty body still yields "" to the callback; the headers are
                // logged to help diagnose it.
                if (return_code.isEmpty())
                    Log.e("postSend HTTP_OK", conn.headerFields.toString())
            } else {
                Log.e("HttpURLConnection", conn.responseCode.toString())
            }

        } catch (e: Exception) {
            Log.e("HttpURLConnection Exception", "$e")
            // Falls back to the exception's toString when it has no message.
            return_code = e.message ?: "$e"
        } finally {
            conn.disconnect()
            isSending.set(false)
        }
        // Runs on the worker thread, so a callback that touches UI must post to the main thread.
        callback(return_code)
    }

    /**
     * Each map must contain "name" and "value" keys. If one is missing, the !! throws on the
     * caller's thread before any thread starts.
     */
    fun verifyPurchaseSend(mContext: Context, purchase: List<Map<String,String>>, callback: (String) -> Unit){

        val postParams = ArrayList<PostParam>()
        purchase.map {
            postParams.add(PostParam(it["name"]!!, it["value"]!!))
        }
        postParams.add(PostParam("versionCode", BuildConfig.VERSION_CODE.toString()))

        // Catches exceptions thrown before postSend's own try, such as a malformed URL. In that
        // case the callback is not called.
        Thread {
            try {
                postSend(mContext.getString(R.string.site_main_url) + mContext.getString(R.string.purchase_verify_url), postParams, callback)
            }
            catch (e: Exception){
                Log.e("", "$e")
            }
        }.start()

    }

    /**
     * Posts to the verify URL with "/" and the index appended, so index 42 ends in ".../42". No
     * versionCode is added here.
     */
    fun purchaseSend(mContext: Context, cashPaymentIdx: Int, purchase: List<Map<String,String>>, callback: (String) -> Unit){

        val postParams = ArrayList<PostParam>()
        purchase.map {
            postParams.add(PostParam(it["name"]!!, it["value"]!!))
        }

        Thread {
            try {
                postSend(mContext.getString(R.string.site_main_url) + mContext.getString(R.string.purchase_verify_url) + "/" + cashPaymentIdx, postParams, callback)
            }
            catch (e: Exception){
                Log.e("", "$e")
            }
        }.start()
    }

    fun getGoogleAccessToken(mContext: Context, code: String, callback: (String) -> Unit){

        try {
            retrofit = Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.google_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val googleApiService: GoogleApiService = retrofit.create(GoogleApiService::class.java)

            val grant_type = "authorization_code"
            val client_id = mContext.getString(R.string.google_client_id)
            val client_secret = mContext.getString(R.string.google_client_secret)
            val redirect_uri = ""

            // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure on
            // the main thread by default.
            googleApiService.getAccessToken(grant_type, client_id, client_secret, redirect_uri, code)
                .enqueue(object : Callback<LoginGoogleResponse> {
                    override fun onResponse(
                        call: Call<LoginGoogleResponse>,
                        response: Response<LoginGoogleResponse>
                    ) {
                        if (response.isSuccessful) {
                            // A successful reply with a null body invokes no callback.
                            response.body()?.let {
                                callback(it.access_token)
                            }
                        } else {
                            // 실패 공통 처리
                            Log.e("onResponse", response.code().toString())
                            Log.e("onResponse", response.errorBody().toString())

                            // The status code is passed as text, so a 400 reply gives the callback
                            // "400".
                            callback(response.code().toString())
                        }

                    }

                    // Transport failures are only logged; the callback is not invoked.
                    override fun onFailure(call: Call<LoginGoogleResponse>, t: Throwable) {
                        Log.e("retrofit",t.toString())
                    }
                })


        }
        catch (e: Exception){
            Log.e("", "$e")
        }
    }

    /**
     * Because the path starts with "/", Retrofit resolves it against the host of the base URL and
     * drops any path that URL carries.
     */
    interface GoogleApiService {
        @FormUrlEncoded
        @POST("/oauth2/v4/token")
        fun getAccessToken(
            @Field("grant_type") grant_type: String,
            @Field("client_id") client_id: String,
            @Field("client_secret") client_secret: String,
            @Field("redirect_uri") redirect_uri: String,
            @Field("code") code: String
        ): Call<LoginGoogleResponse>
    }

    /**
     * Posts a fixed set of purchase fields to the verify endpoint and discards the reply through
     * an empty callback.
     */
    fun testSend(mContext: Context){
        val postParams = arrayListOf(
            PostParam("orderId", "GPA.3336-8058-1297-93869"),
            PostParam("productId", "score_coin_3000"),
            PostParam("quantity", "1"),
            PostParam("purchaseTime", "1664431569307"),
            PostParam("purchaseToken", "mgmjflillfimcdknjnldcaaj.AO-J1OyVU7wSc9kvwNwjKwMuqhfPCVQCU5DKlowVMnJrP9aQuewkBfPMWlLagw54iPF4K-Jllur4n99MVd6VtKMlFRxd8iOchjJMWYVlz-accOl31aqEFqw"),
        )

        Thread {
            try {
                postSend(mContext.getString(R.string.site_main_url) + mContext.getString(R.string.purchase_verify_url), postParams) {  }
            }
            catch (e: Exception){
                Log.e("", "$e")
            }
        }.start()

    }
}
