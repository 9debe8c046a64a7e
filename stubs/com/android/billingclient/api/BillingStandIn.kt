/*
 * Test control for the Play Billing stand-in (not part of the real library): what the store holds.
 */
package com.android.billingclient.api

import java.util.concurrent.CopyOnWriteArrayList

object BillingStandIn {
    /** Products the store knows; queryProductDetailsAsync answers the requested ones from here. */
    val catalogue = CopyOnWriteArrayList<ProductDetails>()
    /** Purchases the user owns and has not consumed; queryPurchasesAsync answers these. */
    val owned = CopyOnWriteArrayList<Purchase>()
    /** What the next billing flow buys (then cleared); null makes the flow end USER_CANCELED. */
    @Volatile var nextPurchase: Purchase? = null

    fun reset() {
        catalogue.clear()
        owned.clear()
        nextPurchase = null
    }
}
