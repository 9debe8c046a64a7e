/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api): no store is
 * reached. It answers unpaid: products and purchases exist only where a test put them in
 * BillingStandIn. All listeners are called synchronously, on the calling thread.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(checkNotNull(listener) { "listener not set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }

    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    /** The catalogue entries whose ids were asked for; none unless a test added them. */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val ids = params.productList.map { it.productId }
        listener.onProductDetailsResponse(
            BillingResult(BillingResponseCode.OK),
            BillingStandIn.catalogue.filter { it.productId in ids }.toMutableList()
        )
    }

    /** Delivers BillingStandIn.nextPurchase (then owned) as OK, else USER_CANCELED with no list. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = BillingStandIn.nextPurchase
        BillingStandIn.nextPurchase = null
        if (purchase == null) {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        } else {
            BillingStandIn.owned.add(purchase)
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), BillingStandIn.owned.toMutableList())

    internal fun consume(params: ConsumeParams): ConsumeResult {
        val removed = BillingStandIn.owned.removeIf { it.purchaseToken == params.purchaseToken }
        val code = if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        return ConsumeResult(BillingResult(code), params.purchaseToken)
    }
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = consume(params)
