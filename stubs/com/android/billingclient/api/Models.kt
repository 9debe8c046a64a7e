/*
 * Stand-in for Play Billing's value types and parameter builders (com.android.billingclient.api).
 * ProductDetails and Purchase are built directly by tests.
 */
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

class ProductDetails(
    val productId: String,
    val name: String,
    val description: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
) {
    class OneTimePurchaseOfferDetails(val priceAmountMicros: Long, val formattedPrice: String)
}

class Purchase(
    val orderId: String,
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val quantity: Int = 1,
    val purchaseTime: Long = 0L,
) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var id = ""
            private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            /**
             * An unset id or type builds here as an empty string, while Play Billing's builder
             * throws instead.
             */
            fun build() = Product(id, type)
        }
        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        class Builder internal constructor() {
            private var details: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            /**
             * With no product details set this builds with null, while Play Billing's builder
             * rejects the missing details.
             */
            fun build() = ProductDetailsParams(details)
        }
        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) =
            apply { list = productDetailsParamsList }
        fun build() = BillingFlowParams(list)
    }
    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }
    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        /**
         * An unset token builds as an empty string here, while Play Billing's builder throws when
         * no token was set.
         */
        fun build() = ConsumeParams(token)
    }
    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
