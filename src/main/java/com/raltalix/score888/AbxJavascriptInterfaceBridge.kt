/*
 * Lets JavaScript in a WebView call the AdBrix analytics SDK for login, logout, custom events,
 * purchases and sign-ups. Each method exposed with @JavascriptInterface turns the plain string and
 * number arguments from the page into SDK attribute or commerce models. It then makes one SDK
 * call. No state is kept between calls, so the page may call the methods in any order.
 */
package com.raltalix.score888

import android.content.Context
import android.webkit.JavascriptInterface

import com.igaworks.v2.core.AbxCommon
import com.igaworks.v2.core.AdBrixRm

import org.json.JSONObject

class AbxJavascriptInterfaceBridge(private val mContext: Context) {
    @JavascriptInterface
    fun user_login(user_id: String) {
        AdBrixRm.login(user_id)
    }

    @JavascriptInterface
    fun user_logout() {
        AdBrixRm.logout()
    }

    @JavascriptInterface
    fun onCustomEvent(event_id: String, jsonData: String) {
        // The JSONObject constructor throws JSONException on malformed text. This line is outside
        // the try, so the error leaves the bridge call before any event is sent.
        val jsonObject = JSONObject(jsonData)
        var attrs: AdBrixRm.AttrModel = AdBrixRm.AttrModel()
        // Only "item_shop" fills attributes. Every other id, listed below or not, sends its event
        // with an empty attribute model.
        when(event_id) {
            "item_shop" -> {
                // All four get calls run before any setAttrs. So if one key is missing, get
                // throws, attrs stays empty, and the event below is still sent.
                try {
                    val product_id = jsonObject.get("product_id")
                    val product_name = jsonObject.get("product_name")
                    val price = jsonObject.get("price")
                    val quantity = jsonObject.get("quantity")
                    attrs.setAttrs("product_id", product_id)
                        .setAttrs("product_name", product_name)
                        .setAttrs("price", price)
                        .setAttrs("quantity", quantity)
                } catch (e: Exception) {

                }
            }
            "battle_board" -> {

            }
            "community" -> {

            }
            "Coupon_registration" -> {

            }
            "analysis_board" -> {

            }
            "Attendance" -> {
                
            }
            "shop_board_banner" -> {

            }
            "main_board_banner" -> {

            }
            "real_time_board" -> {

            }
            "donation" -> {

            }
            "real_time_board_banner" -> {

            }
            "live_score" -> {

            }
            "bet_history" -> {

            }
            "battle_board_banner" -> {

            }
            "bet_history_banner" -> {

            }

        }
        // Runs for every event_id whose jsonData parsed, whether or not attributes were set.
        AdBrixRm.event(event_id, attrs)
    }

    @JavascriptInterface
    fun purchase(order_id: String, product_id: String, product_name: String, price: Double, quantity: Int, category: String, paymentMethod: Int) {
        val ct = AdBrixRm.CommerceCategoriesModel()
        // Example: price 1500.0 and quantity 3 give 4500.0.
        val totalSalesAmount = price * quantity
        // Example: "sports-soccer" makes two setCategory calls, in that order. A string with no
        // "-" gives one category, and an empty string gives one empty category.
        for( c in category.split("-")) {
            ct.setCategory(c)
        }
        // The currency is always Korean won, whatever the page sends.
        val product = AdBrixRm.CommerceProductModel().
            setProductID(product_id).
            setProductName(product_name).
            setPrice(price).
            setQuantity(quantity).
            setCategory(ct).
            setCurrency(AdBrixRm.Currency.KR_KRW)
        val products = mutableListOf<AdBrixRm.CommerceProductModel>()
        products.add(product)
        // The list always holds one product, and paymentMethod is passed as a numeric code for the
        // SDK to map.
        AbxCommon.purchase(order_id,
            products,
            totalSalesAmount,
            0.0,
            0.0,
            AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod))
    }


    @JavascriptInterface
    fun user_register(channel: String, user_id: String, gender: String, age: Int) {
        val model: AdBrixRm.AttrModel = AdBrixRm.AttrModel()
            .setAttrs("user_id", user_id)
            .setAttrs("gender", gender)
            .setAttrs("age", age)

        val up: AdBrixRm.CommonProperties.SignUp = AdBrixRm.CommonProperties.SignUp()
            .setAttrModel(model)

        // Matching is case-sensitive, so "Google" or any unlisted channel falls back to UserId.
        var ch = AdBrixRm.CommonSignUpChannel.UserId
        when(channel) {
            "google" -> {
                ch = AdBrixRm.CommonSignUpChannel.Google
            }

            "facebook" -> {
                ch = AdBrixRm.CommonSignUpChannel.Facebook
            }

            "kakao" -> {
                ch = AdBrixRm.CommonSignUpChannel.Kakao
            }

            "naver" -> {
                ch = AdBrixRm.CommonSignUpChannel.Naver
            }
        }

        AbxCommon.signUp(
            ch,
            up
        )
    }
}
