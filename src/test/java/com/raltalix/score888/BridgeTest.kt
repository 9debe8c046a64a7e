/*
 * Robolectric tests of what page script can call: the "Android" and "AdBrixRm" objects
 * MainActivity adds to its main WebView, and the Firebase messaging service. Each test calls an
 * object as the page would and checks the toasts, started activities, cache state, the calls
 * AdBrixRm records, and the log lines. AdBrixRm.reset after each test keeps recorded calls from
 * carrying over.
 */
package com.raltalix.score888

import android.content.Intent
import com.igaworks.v2.core.AdBrixRm
import com.igaworks.v2.core.AdBrixRm.CommonSignUpChannel.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @After
    fun reset() = AdBrixRm.reset()

    /**
     * This cast is unchecked: T must match the object registered under the name, or the failure
     * shows where the result is used.
     */
    private fun <T> MainActivity.page(name: String) =
        shadowOf(bindingActivity.mainWebView).getJavascriptInterface(name) as T

    @Test
    fun androidToastShareAndCacheClear() {
        val activity = launchMain()
        val android = activity.page<MainActivity.WebAppInterface>("Android")
        android.showToast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        android.onShare("look")
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the send intent in EXTRA_INTENT; this getParcelableExtra overload
        // needs API 33 or later.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, "공유", Intent.ACTION_SEND, "look"),
            listOf(chooser.action, chooser.getStringExtra(Intent.EXTRA_TITLE), send.action, send.getStringExtra(Intent.EXTRA_TEXT)))
        android.onCacheClear()
        // Runs the work queued on the main looper, so a cache clear posted there is done before
        // the check.
        idleMain()
        assertTrue(shadowOf(activity.bindingActivity.mainWebView).didClearCacheIncludeDiskFiles())
    }

    @Test
    fun adBrixBridgeRecordsEachCall() {
        val abx = launchMain().page<AbxJavascriptInterfaceBridge>("AdBrixRm")
        // Drops the calls recorded during launch, so the list below holds only this test's calls.
        AdBrixRm.reset()
        abx.user_login("u7")
        abx.user_logout()
        abx.onCustomEvent("item_shop", """{"product_id":"p1","product_name":"Coin","price":1500,"quantity":3}""")
        abx.onCustomEvent("community", """{"product_id":"p1"}""")
        // Any throw from the malformed JSON is swallowed, and the expected list has no entry for
        // it, so nothing may be recorded.
        runCatching { abx.onCustomEvent("item_shop", "{bad") }
        for (ch in listOf("google", "facebook", "kakao", "naver", "email")) abx.user_register(ch, "u7", "m", 30)
        val attrs = mapOf("user_id" to "u7", "gender" to "m", "age" to 30)
        // Channel names map in order, with "email" becoming UserId; the community event keeps no
        // product_id, and each sign-up carries user_id, gender and age.
        assertEquals(listOf(AdBrixRm.Login("u7"), AdBrixRm.Logout,
            AdBrixRm.Event("item_shop", mapOf("product_id" to "p1", "product_name" to "Coin", "price" to 1500, "quantity" to 3)),
            AdBrixRm.Event("community", emptyMap())) + listOf(Google, Facebook, Kakao, Naver, UserId).map { AdBrixRm.SignUp(it, attrs) },
            AdBrixRm.recorded)

        abx.purchase("o1", "p1", "Coin", 1500.0, 3, "a-b-c", 1)
        val p = AdBrixRm.recorded.last() as AdBrixRm.Purchase
        val product = p.products.single()
        // Order sales are price times quantity, 1500.0 × 3 = 4500.0; payment code 1 is expected as
        // CreditCard, and "a-b-c" as three categories.
        assertEquals(listOf("o1", 4500.0, 0.0, 0.0, AdBrixRm.CommercePaymentMethod.CreditCard),
            listOf(p.orderId, p.orderSales, p.discount, p.deliveryCharge, p.paymentMethod))
        assertEquals(listOf("p1", "Coin", 1500.0, 3, listOf("a", "b", "c"), AdBrixRm.Currency.KR_KRW),
            product.run { listOf(id, name, price, quantity, categories, currency) })
    }

    @Test
    fun pushMessageAndNewTokenAreLogged() {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender1")
            .putExtra("k", "v").putExtra("gcm.notification.body", "hello")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1).get()
        service.onNewToken("t9")
        assertEquals(listOf("From: sender1", "Message data payload: {k=v}", "Message Notification Body: hello",
            "Refreshed token: t9", "sendRegistrationTokenToServer(t9)"),
            ShadowLog.getLogsForTag("MyFirebaseMsgService").map { it.msg })
    }
}
