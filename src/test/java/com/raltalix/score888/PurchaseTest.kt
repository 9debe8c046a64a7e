/*
 * Drives MainActivity's `Android` page bridge through in-app purchases and checks what each one
 * causes: verify and credit posts reaching SiteServer, cbAppCharge calls loaded into the page,
 * purchases kept in or removed from BillingStandIn.owned, and AdBrixRm purchase events. A bought
 * product goes from onPurchaseProduct to a POST on VERIFY_PATH, then a credit POST under
 * VERIFY_PATH/, then cbAppCharge loads, a consume and the event. BillingStandIn, AppUpdateStandIn
 * and AdBrixRm keep their content between tests, so @After resets them. Tests poll with waitFor
 * rather than asserting right after the call, since these effects arrive later. The last test
 * covers the immediate update flow at launch.
 */
package com.raltalix.score888

import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.play.core.appupdate.AppUpdateStandIn
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.igaworks.v2.core.AdBrixRm
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.SiteServer
import site.SiteServer.VERIFY_PATH

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Set by launchShop or launchMain in each test; charges() and awaitCredited read it, so it
     * must be assigned before they run.
     */
    private lateinit var activity: MainActivity

    @After
    fun reset() {
        // Without these resets a catalogue entry, an owned purchase or a recorded event from one
        // test would still be there in the next.
        BillingStandIn.reset()
        AppUpdateStandIn.reset()
        AdBrixRm.reset()
    }

    /**
     * The price is n * 1_000_000 as a Long: for n = 3000 that is 3_000_000_000, above
     * Int.MAX_VALUE, which is why the product list shows "price":3000000000.
     */
    private fun coins(n: Int) = ProductDetails("score_coin_$n", "$n coins", "coin pack",
        ProductDetails.OneTimePurchaseOfferDetails(n * 1_000_000L, "₩$n"))

    /**
     * Every purchase here is one score_coin_3000 with quantity 1 and a fixed purchase time; the
     * token also forms the order id, so "tok-buy" gives orderId "GPA.tok-buy" in the verify body.
     */
    private fun purchase(token: String, state: Int = Purchase.PurchaseState.PURCHASED) =
        Purchase("GPA.$token", listOf("score_coin_3000"), token, state, 1, 1664431569307)

    /** Launches MainActivity with the 3000 and 5000 coin packs in the store; gives the page's `Android`. */
    private fun launchShop(): MainActivity.WebAppInterface {
        // The catalogue must be filled before launchMain: the first test shows a launch without it
        // gives an empty product list.
        BillingStandIn.catalogue.addAll(listOf(coins(3000), coins(5000)))
        activity = launchMain()
        // The bridge is taken from Robolectric's shadow of the web view under the name "Android",
        // the object the page's scripts call.
        return shadowOf(activity.bindingActivity.mainWebView).getJavascriptInterface("Android") as MainActivity.WebAppInterface
    }

    /**
     * A request body is a JSON array of {name, value} objects, flattened here into a map; if a
     * name repeats, associate keeps the last value.
     */
    private fun fields(r: SiteServer.Request) =
        JSONArray(r.body).let { a -> (0 until a.length()).associate { a.getJSONObject(it).run { getString("name") to getString("value") } } }

    /** Bodies (name → value) of the verify requests, or credit requests, carrying the token. */
    private fun sent(token: String, credit: Boolean = false) = SiteServer.requests.toList()
        .filter { if (credit) it.path.startsWith("$VERIFY_PATH/") else it.path == VERIFY_PATH }
        .map(::fields).filter { it["purchaseToken"] == token }

    /**
     * Only javascript:cbAppCharge loads count, in the order the page received them.
     */
    private fun charges() = activity.loadedUrls().filter { it.startsWith("javascript:cbAppCharge") }

    /**
     * A purchase counts as credited once the page has at least two cbAppCharge loads, the token is
     * gone from owned (consumed) and an AdBrixRm.Purchase is recorded; waiting on all three keeps
     * the assertions from running ahead of the later steps.
     */
    private fun awaitCredited(token: String) = waitFor {
        charges().size >= 2 && BillingStandIn.owned.none { it.purchaseToken == token } &&
            AdBrixRm.recorded.toList().any { it is AdBrixRm.Purchase }
    }

    /**
     * Without a catalogue the list is "[]"; launchShop then starts a second activity with both
     * packs, and the JSON objects are joined by ", ".
     */
    @Test
    fun productListIsEmptyWithoutCatalogueElseBothProducts() {
        activity = launchMain()
        val empty = shadowOf(activity.bindingActivity.mainWebView).getJavascriptInterface("Android") as MainActivity.WebAppInterface
        assertEquals("[]", empty.getProductList())
        val list = launchShop().getProductList()
        println("getProductList: $list")
        assertEquals("""[{"productId":"score_coin_3000","name":"3000 coins","price":3000000000,"formattedPrice":"₩3000","description":"coin pack"}, """ +
            """{"productId":"score_coin_5000","name":"5000 coins","price":5000000000,"formattedPrice":"₩5000","description":"coin pack"}]""", list)
    }

    /**
     * userIdx comes from onPurchaseProduct's second argument (7); the verify body carries the
     * purchase fields plus versionCode and device, while the credit body has only token, userIdx
     * and device. The page is charged '3000' twice and the AdBrix event holds the order id with
     * 3000.0 as sales.
     */
    @Test
    fun purchaseIsVerifiedCreditedConsumedAndReported() {
        val android = launchShop()
        BillingStandIn.nextPurchase = purchase("tok-buy")
        android.onPurchaseProduct("score_coin_3000", 7)
        awaitCredited("tok-buy")
        println("verify: ${sent("tok-buy")}, credit: ${sent("tok-buy", true)}, page: ${charges()}, AdBrix: ${AdBrixRm.recorded}")
        assertEquals(listOf(mapOf("orderId" to "GPA.tok-buy", "productId" to "score_coin_3000", "quantity" to "1",
            "purchaseTime" to "1664431569307", "purchaseToken" to "tok-buy", "userIdx" to "7", "versionCode" to "44",
            "device" to "android")), sent("tok-buy"))
        assertEquals(listOf(mapOf("purchaseToken" to "tok-buy", "userIdx" to "7", "device" to "android")), sent("tok-buy", true))
        assertEquals(listOf("javascript:cbAppCharge('3000')", "javascript:cbAppCharge('3000')"), charges())
        val event = AdBrixRm.recorded.filterIsInstance<AdBrixRm.Purchase>().single()
        assertEquals("GPA.tok-buy" to 3000.0, event.orderId to event.orderSales)
    }

    /**
     * Buying an already credited token sends a second verify but no second credit, loads
     * cbAppCharge('-13') as the third charge, and still consumes the purchase, so owned ends
     * empty.
     */
    @Test
    fun creditedTokenAgainGetsMinus13AndIsConsumedWithoutCredit() {
        val android = launchShop()
        BillingStandIn.nextPurchase = purchase("tok-again")
        android.onPurchaseProduct("score_coin_3000", 7)
        awaitCredited("tok-again")
        BillingStandIn.nextPurchase = purchase("tok-again")
        android.onPurchaseProduct("score_coin_3000", 7)
        waitFor { charges().size == 3 && BillingStandIn.owned.isEmpty() }
        println("verify: ${sent("tok-again").size}, credit: ${sent("tok-again", true).size}, page: ${charges()}")
        assertEquals(2, sent("tok-again").size)
        assertEquals(1, sent("tok-again", true).size)
        assertEquals("javascript:cbAppCharge('-13')", charges().last())
    }

    /**
     * A pending purchase is neither verified nor consumed and a canceled flow posts nothing; while
     * another purchase waits on the site, a second onPurchaseProduct only shows the in-progress
     * toast.
     */
    @Test
    fun purchaseInProgressShowsToastAndPendingOrCanceledSendNothing() {
        val android = launchShop()
        BillingStandIn.nextPurchase = purchase("tok-pending", Purchase.PurchaseState.PENDING)
        android.onPurchaseProduct("score_coin_3000", 7)
        android.onPurchaseProduct("score_coin_3000", 7) // nothing set: the flow ends USER_CANCELED
        // Snapshot of verify requests so far, so the later check sees only requests made after it.
        val verifies = SiteServer.requestsTo(VERIFY_PATH).size
        val waiting = purchase("tok-waiting")
        synchronized(SiteServer) { // holds the site's verify answer, so the first purchase stays in progress
            BillingStandIn.nextPurchase = purchase("tok-first")
            android.onPurchaseProduct("score_coin_3000", 7)
            BillingStandIn.nextPurchase = waiting
            android.onPurchaseProduct("score_coin_3000", 7)
        }
        assertEquals("구매 처리중입니다...", ShadowToast.getTextOfLatestToast())
        // The same object still being there shows the blocked call did not take the next purchase.
        assertSame(waiting, BillingStandIn.nextPurchase)
        awaitCredited("tok-first")
        println("verify requests added: ${SiteServer.requestsTo(VERIFY_PATH).size - verifies}, page: ${charges()}")
        assertEquals(listOf("tok-first"), SiteServer.requestsTo(VERIFY_PATH).drop(verifies).map { fields(it)["purchaseToken"] })
        assertEquals(listOf("tok-pending"), BillingStandIn.owned.map { it.purchaseToken })
    }

    /**
     * With the site stopped the page still gets a cbAppCharge and the purchase stays owned, yet
     * the failure does not block the next purchase once the site is back.
     */
    @Test
    fun unreachableSiteReachesThePageAndTheNextPurchaseGoesThrough() {
        val android = launchShop()
        SiteServer.stop()
        BillingStandIn.nextPurchase = purchase("tok-offline")
        android.onPurchaseProduct("score_coin_3000", 7)
        waitFor { charges().isNotEmpty() }
        println("site down, page: ${charges()}")
        SiteServer.start()
        BillingStandIn.nextPurchase = purchase("tok-online")
        android.onPurchaseProduct("score_coin_3000", 7)
        awaitCredited("tok-online")
        assertEquals(listOf("tok-offline"), BillingStandIn.owned.map { it.purchaseToken })
    }

    /**
     * A purchase already owned at launch is found without onPurchaseProduct and is verified and
     * credited exactly once.
     */
    @Test
    fun ownedPurchaseOnResumeIsVerifiedCreditedAndConsumed() {
        BillingStandIn.owned.add(purchase("tok-owned"))
        launchShop()
        awaitCredited("tok-owned")
        println("verify: ${sent("tok-owned").size}, credit: ${sent("tok-owned", true).size}, page: ${charges()}")
        assertEquals(1, sent("tok-owned").size)
        assertEquals(1, sent("tok-owned", true).size)
    }

    /**
     * testSend posts a built-in sample purchase; unlike the body sent for onPurchaseProduct it has
     * no userIdx or versionCode.
     */
    @Test
    fun testSendPostsSamplePurchaseToVerify() {
        MyWebApiService().testSend(launchMain())
        val token = "mgmjflillfimcdknjnldcaaj.AO-J1OyVU7wSc9kvwNwjKwMuqhfPCVQCU5DKlowVMnJrP9aQuewkBfPMWlLagw54iPF4K-Jllur4n99MVd6VtKMlFRxd8iOchjJMWYVlz-accOl31aqEFqw"
        waitFor { sent(token).isNotEmpty() }
        println("testSend posted: ${sent(token)}")
        assertEquals(mapOf("orderId" to "GPA.3336-8058-1297-93869", "productId" to "score_coin_3000", "quantity" to "1",
            "purchaseTime" to "1664431569307", "purchaseToken" to token, "device" to "android"), sent(token).single())
    }

    @Test
    fun immediateUpdateStartsWhenAvailableOnCreateOrInProgressOnResume() {
        AppUpdateStandIn.availability = UpdateAvailability.UPDATE_AVAILABLE
        launchMain()
        assertEquals(listOf(AppUpdateType.IMMEDIATE), AppUpdateStandIn.startedFlows)
        AppUpdateStandIn.availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        launchMain()
        println("update flows started: ${AppUpdateStandIn.startedFlows}")
        assertEquals(listOf(AppUpdateType.IMMEDIATE, AppUpdateType.IMMEDIATE), AppUpdateStandIn.startedFlows)
    }
}
