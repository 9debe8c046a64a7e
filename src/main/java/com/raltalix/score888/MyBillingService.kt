/*
 * Connects to Google Play Billing, loads the details of eight fixed coin products and opens the
 * purchase dialog for a chosen one. Purchases reach handlePurchase by two routes:
 * onPurchasesUpdated after a billing flow, and purchasesAsync through onQueryPurchasesResponse.
 * Each purchased item goes to the server in verifyPurchase. A positive reply leads to
 * consumePurchase, which requests the grant, consumes the token and passes the server reply to
 * MainActivity through callJavascript. initClient must run first, because every other method reads
 * billingClient and mContext, and purchaseProduct also needs the product query to have returned.
 */
package com.raltalix.score888

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The instance is its own listener for both purchase updates and purchase queries, so results from
 * either path come back to this object.
 */
class MyBillingService: PurchasesUpdatedListener, PurchasesResponseListener {

    lateinit var billingClient: BillingClient
    /**
     * Assigned only inside the product-details callback; until that callback runs it stays
     * uninitialized, which getProductDetailsList reports as null.
     */
    private lateinit var listProductDetails: List<ProductDetails>  // 구글 스토어에 등록된 상품정보 리스트.
    /**
     * Cast to Activity in purchaseProduct and to MainActivity in the verification callbacks, so
     * the context given to initClient must be that activity for those paths to work.
     */
    lateinit var mContext: Context
    /**
     * Set true when a PURCHASED item enters verification. Cleared when verification fails, or in
     * the coroutine after consumePurchase returns. While it is true, purchaseProduct shows a toast
     * instead of opening a dialog.
     */
    var isProcessingPurchase: Boolean = false // 구글 구매 상태 변수

    /**
     * Taken from the most recent purchaseProduct call and sent with both the verify and grant
     * requests; purchases found by purchasesAsync carry whatever value was stored last, or 0 if
     * none was.
     */
    private var mUserIdx:Int = 0

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the others launched in this
     * scope.
     */
    val externalScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val webApiService = MyWebApiService()

    fun initClient(context : Context) {
        mContext = context

        // enablePendingPurchases lets purchases in the PENDING state be delivered; handlePurchase
        // only logs them.
        billingClient = BillingClient.newBuilder(mContext)
            .setListener(this)  // 구매 인터페이스 리스너 등록, PurchasesUpdatedListener오버라이드함수
            .enablePendingPurchases()   // 보류중인 구매처리, 보류중인 거래를 사용설정하도록 BillingClient에 알림
            .build()

        // BillingClient를 구글플레이 서비스와 연결
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // 클라이언트가 연결되면 구글플레이 스토어에 등록한 상품들을 쿼리해서 객체로 읽어옴
                when(billingResult.responseCode) {
                    // Product details are queried only when setup returns OK; response codes other
                    // than OK and BILLING_UNAVAILABLE are ignored.
                    BillingClient.BillingResponseCode.OK->{
                        // The numeric suffix of each ID is parsed again in consumePurchase as the
                        // price sent with the purchase event.
                        val productList = listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_3000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_5000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_10000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_30000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_50000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_100000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_300000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("score_coin_500000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )

                    val queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build()

                        // The callback ignores the response code and stores whatever list is
                        // returned, replacing any earlier list.
                        billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams
                        ) { _, productDetailsList ->
                            // process returned productDetailsList.
                            listProductDetails = productDetailsList
                        }
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        // Logs the OS release and SDK level.
                        val message = "${Build.VERSION.RELEASE} ${Build.VERSION.SDK_INT}"
                        Log.e("BILLING_UNAVAILABLE", message)
                    }
                }
            }
            // Nothing reconnects the client here after a disconnect.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    // 스토어에서 조회한 상품의 정보를 반환
    fun getProductDetailsList(): List<ProductDetails>? {
        // The isInitialized check lets callers tell "query not yet returned" (null) apart from a
        // returned list.
        if (::listProductDetails.isInitialized) {
            return listProductDetails
        }
        return null
    }

    /**
     * 상품 구매화면(다이얼로그) 진행
     */
    fun purchaseProduct(productId: String, userIdx: Int) {
        // launchBillingFlow needs an Activity, so the stored context is cast to one.
        val activity = mContext as Activity

        if (isProcessingPurchase) {
            Toast.makeText(
                mContext,
                "구매 처리중입니다...", Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Stored before the dialog opens so that the asynchronous verify request can send it with
        // the order.
        mUserIdx = userIdx

        // getProductDetailsList()를 호출해서 상품 상세 정보를 확보하였으므로, 상품을 구매할 시간
        listProductDetails.forEach {
            // If no product detail matches the ID, no dialog is launched and nothing is reported.
            if (it.productId == productId) { // 상품 ID가 일치하는 경우에
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(it)
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                // The outcome arrives later through onPurchasesUpdated, not as a return value
                // here.
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }


    /**
     * Only OK with a non-null list reaches handlePurchase. User cancel, already-owned and
     * developer error are only logged, and any other code is ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // 구매결과를 받는 리스너
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    handlePurchase(purchases)
                } else {
                    Log.e("onPurchasesUpdated", "null purchase list")
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i("onPurchasesUpdated", "User canceled the purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i("onPurchasesUpdated", "The user already owns this item")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e("onPurchasesUpdated", "Developer error means that Google Play does not recognize the configuration. " +
                        "If you are just getting started, make sure you have configured the application correctly in the Google Play Console. " +
                        "The product ID must match and the APK you are using must be signed with release keys."
                )
            }
        }
    }

    /**
     * Gives purchases that the store still reports as owned the same verification path as new
     * ones; the results arrive in onQueryPurchasesResponse.
     */
    fun purchasesAsync() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            this@MyBillingService)
    }

    /**
     * The billing result is not checked; the list goes straight to handlePurchase, and an empty
     * list does nothing.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        handlePurchase(purchasesList)
    }

    /**
     * Each purchase is handled on its own. Several PURCHASED entries start several verifications,
     * and they all share isProcessingPurchase and mUserIdx.
     */
    private fun handlePurchase(purchasesList: MutableList<Purchase>) {
        if (purchasesList.isNotEmpty()) {

            for(purchase in purchasesList) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        isProcessingPurchase = true // 구매처리중 상태로 변경
                        // The callback runs only when the server returns a positive index, so
                        // failed verifications never reach consumePurchase.
                        verifyPurchase(purchase) { cashPaymentIdx ->
                            externalScope.launch {
                                consumePurchase(purchase, cashPaymentIdx)
                                isProcessingPurchase = false // 구매 완료
                            }
                        }

                    }

                    Purchase.PurchaseState.PENDING -> {
                        Log.d("handlePurchase purchaseState", "PurchaseState.PENDING")
                    }

                    else -> {
                        // Any other state is logged by its numeric value.
                        Log.e("handlePurchase purchaseState", purchase.purchaseState.toString())
                    }
                }  // end switch
            }

        }
    } // end handlePurchase


    /**
     * Sends the order as a list of name/value maps, then parses the server reply as an integer. A
     * positive integer is handed to callback. Anything else clears the busy flag, consumes the
     * token when the reply is -13, and forwards any reply other than "{}" to the page.
     */
    private fun verifyPurchase(purchase: Purchase, callback: (Int) -> Unit) {
        val orderInfo = mutableListOf(
            mutableMapOf("name" to "orderId", "value" to purchase.orderId),
            mutableMapOf("name" to "productId", "value" to purchase.products[0]),
            mutableMapOf("name" to "quantity", "value" to purchase.quantity.toString()),
            mutableMapOf("name" to "purchaseTime", "value" to purchase.purchaseTime.toString()),
            mutableMapOf("name" to "purchaseToken", "value" to purchase.purchaseToken),
            mutableMapOf("name" to "userIdx", "value" to mUserIdx.toString())
        )
        webApiService.verifyPurchaseSend(mContext, orderInfo) { verifyResult ->
            val cashPaymentIdx = verifyResult.toIntOrNull()

            if (cashPaymentIdx != null && cashPaymentIdx > 0) {
                callback(cashPaymentIdx)
            }
            else {
                isProcessingPurchase = false
                // 의심스러운 구매건 처리함
                if (cashPaymentIdx == -13) {
                    // 의심 구매건 체크함.
                    // 1. 소모처리
                    externalScope.launch {
                        // For a reply of -13 the token is consumed without calling
                        // consumePurchase, so no grant request is made for this purchase.
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // The consumePurchase extension suspends, and the call runs on the IO
                        // dispatcher; a non-OK result is only logged.
                        val consumeResult = withContext(Dispatchers.IO) {
                            billingClient.consumePurchase(consumeParams)
                        }
                        if (consumeResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            Log.e(
                                "handlePurchase consumeResult",
                                consumeResult.billingResult.debugMessage
                            )
                        }
                    }
                }

                // A reply of exactly "{}" is not forwarded. Every other failing reply, including
                // "-13", is passed to cbAppCharge as a quoted string.
                if (verifyResult != "{}") {
                    (mContext as MainActivity).callJavascript("cbAppCharge('" + verifyResult + "')")
                    Log.e("verifyPurchase", verifyResult)
                }
            }
        }
    }


    suspend fun consumePurchase(purchase: Purchase, cashPaymentIdx: Int) {
        // Read here because the grant callback and the consume coroutine both run later.
        val purchaseToken = purchase.purchaseToken

        // 2.서버에서 검증 후, 캐시 증가량을 응답받았으므로 아이템 소모처리.
        if (cashPaymentIdx > 0) {
            val cashInfo = mutableListOf(
                mutableMapOf("name" to "purchaseToken", "value" to purchaseToken),
                mutableMapOf("name" to "userIdx", "value" to mUserIdx.toString())
            )
            // The grant reply is parsed as an integer quantity, and only a positive quantity leads
            // to consuming the token.
            webApiService.purchaseSend(mContext, cashPaymentIdx, cashInfo) { cashResult ->
                val cashQty = cashResult.toIntOrNull()
                (mContext as MainActivity).callJavascript("cbAppCharge('" + cashResult + "')")

                if (cashQty != null && cashQty > 0){
                    // flag가 성공을 말해주는 것이라면 아이템 소모처리
                    externalScope.launch {
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build()
                        // Consuming marks the purchase as used, so the consume call comes only
                        // after a positive grant reply.
                        val consumeResult = withContext(Dispatchers.IO) {
                            billingClient.consumePurchase(consumeParams)
                        }
                        if (consumeResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            Log.e("handlePurchase consumeResult", consumeResult.billingResult.debugMessage)
                        }
                    }
                }
                // 3. 안드로이드 자체 구매이벤트 기록에 구매로그 기록
                (mContext as MainActivity).callJavascript("cbAppCharge('" + cashResult + "')")
                // The event is sent only for quantities above 1000: a reply of 3000 sends it,
                // while 1000 or a non-numeric reply does not.
                if (cashQty != null && cashQty > 1000) {  // 최소 지급금이 1000 초과인 경우만
                    val abx = AbxJavascriptInterfaceBridge(mContext)
                    val sku: String = purchase.products[0]
                    // For example, "score_coin_5000" becomes "5000" and then 5000.0; an ID whose
                    // remainder is not a number gives 0.0.
                    val price = sku.replace("score_coin_","").toDoubleOrNull() ?: 0.0
                    abx.purchase(purchase.orderId,
                                    sku,
                                    sku,
                                    price,
                                    purchase.quantity,
                                    "score888-coin",
                                    1 )
                }
            }
        }
    }

}
