// Stand-in for the AdBrix Remastered common-event facade AbxCommon: purchases and sign-ups go to AdBrixRm.recorded.
package com.igaworks.v2.core

object AbxCommon {
    fun purchase(
        orderId: String, products: List<AdBrixRm.CommerceProductModel>, orderSales: Double, discount: Double,
        deliveryCharge: Double, paymentMethod: AdBrixRm.CommercePaymentMethod,
    ) = AdBrixRm.record(AdBrixRm.Purchase(orderId, products.toList(), orderSales, discount, deliveryCharge, paymentMethod))

    fun signUp(channel: AdBrixRm.CommonSignUpChannel, properties: AdBrixRm.CommonProperties.SignUp) =
        AdBrixRm.record(AdBrixRm.SignUp(channel, properties.attrModel?.attrs?.toMap() ?: emptyMap()))
}
