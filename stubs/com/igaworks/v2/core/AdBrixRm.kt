// Stand-in for the AdBrix Remastered analytics facade AdBrixRm and its models: every call is logged and
// kept in `recorded` for tests to read back (nothing is uploaded).
package com.igaworks.v2.core

import android.util.Log

object AdBrixRm {
    sealed interface Record
    data class Event(val name: String, val attrs: Map<String, Any?>) : Record
    data class Login(val userId: String) : Record
    data object Logout : Record
    data class Purchase(
        val orderId: String, val products: List<CommerceProductModel>, val orderSales: Double,
        val discount: Double, val deliveryCharge: Double, val paymentMethod: CommercePaymentMethod,
    ) : Record
    data class SignUp(val channel: CommonSignUpChannel, val attrs: Map<String, Any?>) : Record

    val recorded = mutableListOf<Record>()
    var uploadTimeInterval: SelveDexEventUploadTimeInterval? = null
        private set

    /**
     * Test helper with no counterpart in the AdBrix SDK: it empties recorded and clears the stored
     * upload interval, so the next test sees neither.
     */
    fun reset() {
        recorded.clear()
        uploadTimeInterval = null
    }

    internal fun record(record: Record) {
        Log.d("AdBrixRm", record.toString())
        recorded.add(record)
    }

    /**
     * This stub only stores the interval for tests to read back through uploadTimeInterval. It
     * schedules no uploads, whatever value is given.
     */
    fun setEventUploadTimeInterval(interval: SelveDexEventUploadTimeInterval) {
        uploadTimeInterval = interval
    }

    fun event(name: String, attrs: AttrModel? = null) = record(Event(name, attrs?.attrs?.toMap() ?: emptyMap()))
    fun login(userId: String) = record(Login(userId))
    fun logout() = record(Logout)

    enum class SelveDexEventUploadTimeInterval { MIN }
    enum class Currency { KR_KRW }
    enum class CommonSignUpChannel { UserId, Google, Facebook, Kakao, Naver }

    enum class CommercePaymentMethod(val code: Int) {
        CreditCard(1), BankTransfer(2), MobilePayment(3), ETC(4);

        companion object {
            /** Unknown codes map to ETC. */
            fun getMethodByMethodCode(code: Int) = entries.firstOrNull { it.code == code } ?: ETC
        }
    }

    class AttrModel {
        val attrs = LinkedHashMap<String, Any?>()

        fun setAttrs(key: String, value: Any?) = apply { attrs[key] = value }
    }

    class CommerceCategoriesModel {
        val categories = mutableListOf<String>()

        fun setCategory(category: String) = apply { categories.add(category) }
    }

    class CommerceProductModel {
        var id: String? = null; private set
        var name: String? = null; private set
        var price = 0.0; private set
        var quantity = 0; private set
        var categories: List<String> = emptyList(); private set
        var currency: Currency? = null; private set

        fun setProductID(id: String) = apply { this.id = id }
        fun setProductName(name: String) = apply { this.name = name }
        fun setPrice(price: Double) = apply { this.price = price }
        fun setQuantity(quantity: Int) = apply { this.quantity = quantity }
        fun setCategory(model: CommerceCategoriesModel) = apply { categories = model.categories.toList() }
        fun setCurrency(currency: Currency) = apply { this.currency = currency }

        override fun toString() = "Product($id, $name, $price x $quantity, $categories, $currency)"
    }

    class CommonProperties {
        class SignUp {
            var attrModel: AttrModel? = null; private set

            fun setAttrModel(model: AttrModel) = apply { attrModel = model }
        }
    }
}
