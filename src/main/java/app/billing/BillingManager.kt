/*
 * Wraps a Play Billing client as a process-wide singleton that connects on creation, fetches
 * details for one in-app product and the user's in-app purchases, and reports both to listeners on
 * the main thread. Work that needs the client goes through runWhenConnected, which either runs it
 * at once or hands it to a new connection whose success callback runs it. A successful connection
 * queries purchases and starts a fresh product query, and every product response writes the
 * details to a preferences cache and queries purchases again. Purchase results set the premium
 * flag through UserManager, and a purchase counts only once it is acknowledged.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.storevn.applock.R

import app.util2.CoroutineContexts

import utils.Logger
import utils.PreferenceStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BillingManager(private val context: Context) : PurchasesUpdatedListener {
    private val billingClient: BillingClient
    /**
     * connected is set only by an OK setup result and cleared on disconnect; connecting blocks a
     * second startConnection while one is still pending.
     */
    private var connected = false
    private var connecting = false
    /**
     * The list and the map are cleared and filled together: the list keeps response order for
     * listeners and the map gives lookup by product id, so a repeated id leaves two list entries
     * but only one map entry.
     */
    private val productDetailsList = ArrayList<ProductDetails>()
    private val productDetailsMap = HashMap<String, ProductDetails>()
    /**
     * Holds only purchased purchases that are acknowledged, either already or after a successful
     * acknowledge; each purchase query clears it before refilling it.
     */
    private val purchases = ArrayList<Purchase>()
    private val listeners = ArrayList<BillingEventListener>()

    private val ioScope = CoroutineContexts.INSTANCE.ioContext

    // Listeners update views, so they are told on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Hash code of the activity allowed to destroy this manager; 0 lets any caller do it.
     */
    private var activitySession = 0

    /**
     * False while a product query is pending, and true once its response arrives, whatever the
     * result code.
     */
    private var productsReady: Boolean

    init {
        this.productsReady = true
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // billingClient is assigned before this call because the setup callback uses it.
        startServiceConnection(null)
    }

    private fun startServiceConnection(runnable: Runnable?) {
        // While a connection is pending the runnable is dropped, not queued, so work requested
        // during connecting is not run by this call.
        if (this.connecting) return
        if (this.connected && runnable != null) {
            runnable.run()
        }
        this.connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                this@BillingManager.connecting = false
                // Only response code 0 (OK) marks the client connected; any other setup result
                // leaves connected false, so the next runWhenConnected tries to connect again.
                if (billingResult.responseCode == 0) {
                    this@BillingManager.connected = true
                    if (runnable != null) runnable.run()
                    this@BillingManager.queryPurchasesWhenReady()
                    // The cached details are loaded here and then cleared by reset, which starts a
                    // fresh product query; that query's response later writes its result back to
                    // the cache.
                    loadProductDetailsFromCache()
                    reset()
                    mainHandler.post { for (listener in this@BillingManager.listeners) listener.onBillingServiceConnected() }
                }
            }

            override fun onBillingServiceDisconnected() {
                this@BillingManager.connecting = false
                // Clearing connected makes the next runWhenConnected call start a new connection.
                this@BillingManager.connected = false
                LogUtils.e("Billing Service Disconnected")
                mainHandler.post {
                    for (listener in this@BillingManager.listeners) listener.onBillingServiceDisconnected()
                }
            }
        })
    }

    @Suppress("unused")
    fun addListener(listener: BillingEventListener?) {
        // Null and duplicate listeners are ignored, so each registered listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Suppress("unused")
    fun removeListener(listener: BillingEventListener?) {
        listener?.let { listeners.remove(it) }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        processPurchasesUpdated(billingResult, list)
    }

    /**
     * The outcome of the purchase arrives later through onPurchasesUpdated, not from this call.
     */
    fun launchBillingFlow2(
        productDetails: ProductDetails,
        activity: Activity
    ) {
        runWhenConnected {
            launchBillingFlowInternal(
                productDetails,
                this,
                activity
            )
        }
    }

    private fun processPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        // Already-acknowledged purchases are added to purchases synchronously, so the posted VIP
        // update sees them; ones still awaiting acknowledgement are added later by onAcknowledged,
        // which posts its own update.
        if (billingResult.responseCode == 0 && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
            mainHandler.post {
                // For example, a single new unacknowledged purchase gives setVip(false) here, and
                // setVip(true) once the acknowledgement succeeds.
                UserManager.getInstance(context).setVip(
                    !purchases.isEmpty()
                )
                for (listener in listeners) listener.onPurchasesUpdated(purchases)
            }
            Logger.info("onPurchasesUpdated - mPurchases + " + purchases.size)
        } else if (billingResult.responseCode == 1) {
            Logger.info("onPurchasesUpdated - USER_CANCELED")
            GlobalScope.launch(ioScope) {
                ToastUtils.showLong(
                    context.getString(R.string.msg_error_purchase_canceled)
                )
            }
        } else {
            Logger.info("onPurchasesUpdated:\nCode: " + billingResult.responseCode + " \nMessage: " + billingResult.debugMessage)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending and other states are skipped, so they neither count as purchases nor get
        // acknowledged.
        if (purchase.purchaseState == 1) { // Purchased
            Log.d(
                TAG,
                "\n==============\nPURCHASED: " + purchase.orderId + " \n==============\n" + purchase.originalJson
            )
            if (purchase.isAcknowledged) {
                // Purchase is acknowledged and completed
                this.purchases.add(purchase)
            } else {
                // Acknowledge the purchase if it hasn't been acknowledged yet
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                // Acknowledgement is asynchronous; onAcknowledged adds the purchase only if it
                // succeeds.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult: BillingResult ->
                    this.onAcknowledged(
                        purchase,
                        billingResult
                    )
                }
            }
        }
    }

    private fun onAcknowledged(purchase: Purchase, billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            this.purchases.add(purchase)

            mainHandler.post {
                UserManager.getInstance(context).setVip(
                    true
                )
                for (listener in this@BillingManager.listeners) listener.onPurchasesUpdated(this@BillingManager.purchases)
            }
        }
    }

    /**
     * Builds flow params for one product and opens the purchase screen over the given activity;
     * the returned result only tells whether the screen was launched.
     */
    private fun launchBillingFlowInternal(
        productDetails: ProductDetails,
        billingManager: BillingManager,
        activity: Activity
    ) {
        Log.d(
            TAG,
            "launchBillingFlow\nproductId: " + productDetails.productId + "\nproductDetails: " + productDetails
        )
        val productDetailParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailParamsList)
            .build()
        val billingResult = billingManager.billingClient.launchBillingFlow(activity, billingFlowParams)

        val responseCode = billingResult.responseCode
        // The debug message is logged only for non-OK codes.
        val debugMessage = if (responseCode != 0) billingResult.debugMessage else ""

        Log.d(
            TAG, "launchBillingFlow - Billing Result\n" +
                    "Response code: " + billingResult.responseCode + (if (debugMessage.isNotEmpty()) "\nDebug Message: $debugMessage" else "")
        )
    }

    @Suppress("unused")
    fun setActivitySession(activityHashCode: Int) {
        this.activitySession = activityHashCode
    }

    /**
     * Ends the client connection and clears the singleton, but only for the activity recorded by
     * setActivitySession, or for any caller when none is recorded.
     */
    fun destroy(activityHashCode: Int) {
        val activitySession = this.activitySession
        // Chỉ destroy khi activityHashCode == activitySession
        // hoặc activitySession == 0
        if (activitySession != 0 && activityHashCode != activitySession) {
            Log.e(
                TAG,
                "Ignore destroy because activityHashCode != activitySession\n" + "activityHashCode: " + activityHashCode + "\n" + "activitySession: " + activitySession
            )
            return
        }
        Log.d(TAG, "Destroy Billing Manager")
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        this.activitySession = 0
        // A later getInstance builds a new manager with a new client; the listeners and product
        // lists of this one are not carried over.
        instance = null
    }

    /**
     * Between this call and the product response, isProductReady is false and
     * getProductDetailsById returns null.
     */
    fun reset() {
        this.productsReady = false
        productDetailsList.clear()
        productDetailsMap.clear()
        queryProductDetails()
    }

    private fun queryProductDetails() {
        runWhenConnected {
            this.requestProductDetails(
                this
            )
        }
    }

    private fun requestProductDetails(billingManager: BillingManager) {
        // Only one product id, of the in-app type, is requested, so the details list holds at most
        // what the response returns for that id.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("subs_forever")
                        .setProductType("inapp")
                        .build()
                )
            )
            .build()

        billingManager.billingClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, list: List<ProductDetails> ->
            this.onProductDetailsResponse(
                billingManager,
                billingResult,
                list
            )
        }
    }

    /**
     * Runs on the billing callback: it marks products ready, stores any details, writes the list
     * to the cache and then queries purchases, so purchases are refreshed after every product
     * query.
     */
    private fun onProductDetailsResponse(
        billingManager: BillingManager,
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        Log.d(
            TAG, "queryInAppProductDetails\n" +
                    "Result code: " + billingResult.responseCode + "\n" +
                    "Result message: " + billingResult.debugMessage
        )

        billingManager.productsReady = true

        billingManager.processProductDetails(billingResult, productDetailsList)
        billingManager.saveProductDetails()
        billingManager.queryPurchasesWhenReady()
    }

    private fun processProductDetails(
        billingResult: BillingResult,
        list: List<ProductDetails>?
    ) {
        // On a failed query nothing is added, yet listeners are still told, with the list that
        // reset left empty.
        if (billingResult.responseCode == 0 && list != null) {
            for (productDetails in list) {
                productDetailsList.add(productDetails)
                productDetailsMap.put(productDetails.productId, productDetails)
                LogUtils.d("ProductDetails: $productDetails")
            }
        }

        mainHandler.post {
            for (listener in this@BillingManager.listeners) listener.onProductDetailsUpdated(
                this@BillingManager.productDetailsList
            )
        }
    }

    fun queryPurchasesWhenReady() {
        runWhenConnected {
            queryInAppPurchases(
                this
            )
        }
    }

    /**
     * Only in-app purchases are queried, matching the product type requested for details.
     */
    private fun queryInAppPurchases(billingManager: BillingManager) {
        val queryPurchasesParamsBuilder = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")

        billingManager.billingClient.queryPurchasesAsync(
            queryPurchasesParamsBuilder.build()
        ) { billingResult: BillingResult, list: List<Purchase> ->
            this.onPurchasesResponse(
                billingManager,
                billingResult,
                list
            )
        }
    }

    private fun onPurchasesResponse(
        billingManager: BillingManager,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // Clearing first makes the query result replace the purchases known so far; an OK result
        // with an empty list then ends in setVip(false), while a failed query leaves the list
        // empty without calling setVip.
        billingManager.purchases.clear()

        Log.d(TAG, "queryPurchasesAsync result")
        billingManager.processPurchasesUpdated(billingResult, purchases)
    }

    private fun saveProductDetails() {
        try {
            // Serialization and store errors are caught and ignored, so a cache write never
            // interrupts the product-response flow.
            val toJson = Gson().toJson(productDetailsList)
            PreferenceStore.putString(context, PREF_PRODUCT_DETAILS, toJson)
        } catch (e: Exception) {
        }
    }

    /**
     * True once at least one product detail is held, whether it came from a query or from the
     * cache.
     */
    val isProductReady: Boolean
        get() = this.productDetailsMap.isNotEmpty()

    fun loadProductDetailsFromCache() {
        try {
            val json =
                PreferenceStore.getString(context, PREF_PRODUCT_DETAILS, "[]")
            val productDetailsList2: List<ProductDetails>? =
                GsonUtils.fromJson(json, GsonUtils.getListType(ProductDetails::class.java))
            // A null parse result leaves the current details untouched; parse errors fall into the
            // empty catch.
            if (productDetailsList2 != null) {
                this.productDetailsList.clear()
                this.productDetailsMap.clear()

                for (productDetails in productDetailsList2) {
                    productDetailsList.add(productDetails)
                    productDetailsMap.put(productDetails.productId, productDetails)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getProductDetailsById(productId: String): ProductDetails? {
        // Returns null for unknown ids and for any id while reset has the details cleared.
        return if (productDetailsMap.containsKey(productId)) productDetailsMap.get(productId) else null
    }

    /**
     * Work is run now if connected; otherwise it goes to the connection callback, which runs it
     * only on a successful setup.
     */
    private fun runWhenConnected(runnable: Runnable) {
        if (this.connected) runnable.run()
        else startServiceConnection(runnable)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BillingManager? = null

        private const val TAG = "BillingManager"

        private const val PREF_PRODUCT_DETAILS = "PREF_PRODUCT_DETAILS"

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the re-read inside synchronized stops two threads from building two clients. The
         * application context is passed, so the singleton holds no reference to the caller's
         * activity.
         */
        fun getInstance(context: Context): BillingManager {
            var result: BillingManager? = instance
            if (result == null) {
                synchronized(this) {
                    result = instance
                    if (result == null) {
                        result =
                            BillingManager(
                                context.applicationContext
                            )
                        setInstance(result)
                    }
                }
            }
            return result!!
        }

        private fun setInstance(instance: BillingManager?) {
            Companion.instance = instance
        }
    }
}
