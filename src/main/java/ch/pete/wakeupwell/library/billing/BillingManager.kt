/*
 * Runs one-time in-app purchases and restores or consumes owned items, keeping the premium and
 * held-window flags in the sync store in step. The BillingClient reports purchase updates back to
 * this class through onPurchasesUpdated. purchase() looks up the SKU details and launches the
 * flow. If the launch succeeds, the caller's callback is parked in purchaseCallback until the
 * result arrives. handlePurchaseResult then shows toasts, sends messages to the optional
 * PurchaseListener, saves flags and completes the parked callback exactly once. Restoring and
 * consuming both query owned purchases and match them by SKU string.
 */
package ch.pete.wakeupwell.library.billing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import ch.pete.wakeupwell.library.App
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.R
import ch.pete.wakeupwell.library.sync.ContextSyncService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BillingManager(private val context: Context, private val listener: PurchaseListener?) :
    PurchasesUpdatedListener {
    /**
     * Registering this instance as listener routes every purchase update from the client to
     * onPurchasesUpdated.
     */
    private val connection = BillingConnection(
        BillingClient.newBuilder(context).run {
            setListener(this@BillingManager)
            build()
        }
    )
    private val syncStore: ContextSyncService = App.commonComponentFrom(context).syncStore
    /**
     * The callback of the purchase flow in progress; set only after a successful launch and nulled
     * after each handled result.
     */
    private var purchaseCallback: ((PurchaseOutcome) -> Unit)? = null

    init {
        // Connects right away so that later requests usually find the client ready.
        connection.connect()
    }

    /**
     * Returns the builder, not the params; callers must call build().
     */
    private fun buildInAppParams(sku: String) = SkuDetailsParams.newBuilder().apply {
        setSkusList(listOf(sku))
        setType("inapp")
    }

    private fun handlePurchaseResult(responseCode: Int, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skus)
            setType("inapp")
        }
        // Codes follow the branch comments: 0 purchased, 1 cancelled, 7 already owned, anything
        // else is reported as an error.
        when (responseCode) {
            // cancelled by the user
            1 -> {
                listener?.onMessage(skus.lastOrNull() + " cancelled")
                purchaseCallback?.invoke(PurchaseOutcome.CANCELLED)
            }
            // purchased
            0 -> {
                // Every SKU in the update is handled. For example, a "change_window" SKU sets
                // premium to true, replaces the display name with the premium string, and sends
                // "<premium> bought" plus onPurchaseRecorded("change_window", 0).
                for (sku in skus) {
                    var boughtName = sku
                    when (sku) {
                        "donation" -> Toast.makeText(
                            context,
                            R.string.thank_you_for_the_donation,
                            Toast.LENGTH_LONG
                        )
                            .show()
                        "change_window" -> {
                            savePremium(true)
                            val premium = context.getString(R.string.premium)
                            boughtName = premium
                            Toast.makeText(
                                context,
                                String.format(context.getString(R.string.thank_you_for_buying_), premium),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        "change_window_held" -> saveWindowHeld(true)
                    }
                    listener?.onMessage(boughtName + " bought")
                    listener?.onPurchaseRecorded(sku, responseCode)
                }
                purchaseCallback?.invoke(PurchaseOutcome.SUCCESS)
            }
            // item already owned
            7 -> {
                // Only the last SKU is shown; an empty list skips the toast and message but still
                // completes the callback.
                skus.lastOrNull()?.let {
                    val sku = if (it.equals("change_window")) context.getString(R.string.premium) else it
                    Toast.makeText(context, String.format(
                        context.getString(R.string.already_purchased_), sku
                    ), Toast.LENGTH_LONG).show()
                    listener?.onMessage(sku + " already")
                }
                purchaseCallback?.invoke(PurchaseOutcome.ALREADY)
            }
            else -> {
                Toast.makeText(context, R.string.purchase_problem, Toast.LENGTH_LONG).show()
                val message = "Error purchasing ${skus.lastOrNull()}: $responseCode"
                listener?.onMessage(skus.lastOrNull() + " not successful")
                IllegalArgumentException(message).let {
                    it.printStackTrace()
                    ExceptionLogger.report(it)
                }
                purchaseCallback?.invoke(PurchaseOutcome.FAILURE)
            }
        }
        // Clearing the callback ensures that a later update cannot complete the same purchase
        // twice.
        purchaseCallback = null
    }

    /**
     * Starts the billing flow for the given SKU details.
     */
    private fun launchBillingFlow(
        it: SkuDetails,
        activity: Activity,
        purchaseCallback: ((PurchaseOutcome) -> Unit)?
    ) {
        // Start the purchase flow
        val flowParams = BillingFlowParams.newBuilder().run {
            setSkuDetails(it)
            build()
        }
        // A launch code of 0 only means the flow opened; the real outcome arrives later in
        // onPurchasesUpdated, so the callback is stored until then.
        connection.launchBillingFlow(activity, flowParams) { responseCode ->
            if (responseCode == 0) {
                this.purchaseCallback = purchaseCallback
            } else {
                // A failed launch is handled at once with the single SKU, and the passed callback
                // gets ALREADY for code 7 and FAILURE for any other code.
                handlePurchaseResult(responseCode, listOf(it.sku))
                if (responseCode == 7) {
                    purchaseCallback?.invoke(PurchaseOutcome.ALREADY)
                } else {
                    purchaseCallback?.invoke(PurchaseOutcome.FAILURE)
                }
            }
        }
    }

    private fun saveWindowHeld(value: Boolean) {
        // The !! requires a preference to exist for this key; a null lookup throws.
        syncStore.getPreference(context.getString(R.string.key_boolean_change_window_held))!!.setValue(value)
    }

    private fun savePremium(value: Boolean) {
        syncStore.getPreference(context.getString(R.string.key_boolean_premium))!!.setValue(value)
    }

    /**
     * Handles successful purchase and report errors.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // With a purchase list, handlePurchaseResult settles the callback and the method returns
        // early. A null list completes the stored callback directly: code 1 becomes CANCELLED and
        // any other code becomes FAILURE.
        purchases?.map { it.sku }?.let {
            handlePurchaseResult(responseCode, it)
            return
        }
        if (responseCode == 1) {
            purchaseCallback?.invoke(PurchaseOutcome.CANCELLED)
        } else {
            purchaseCallback?.invoke(PurchaseOutcome.FAILURE)
        }
        purchaseCallback = null
    }

    /**
     * Checks for previous purchases of premium and the held change window.
     */
    fun restorePurchases() {
        // Only a successful query rewrites the flags. Each flag becomes true if its SKU is among
        // the owned purchases and false otherwise, so an item that is no longer listed resets its
        // flag.
        connection.queryPurchases(BillingClient.SkuType.INAPP) { result ->
            if (result.responseCode == 0) {
                val purchases = result.purchasesList
                purchases.firstOrNull {
                    it.sku.equals("change_window")
                }?.let {
                    // Available
                    savePremium(true)
                } ?: run {
                    savePremium(false)
                }
                purchases.firstOrNull {
                    it.sku.equals("change_window_held")
                }?.let {
                    // Available
                    saveWindowHeld(true)
                } ?: run {
                    saveWindowHeld(false)
                }
            } else {
                // On a failed query the stored flags stay as they were and only the error is
                // reported.
                ExceptionLogger.report(
                    IllegalArgumentException(
                        "queryPurchases failed: " + result.responseCode
                    )
                )
            }
        }
    }

    /**
     * Looks up the owned purchase by SKU and consumes it by its token. A query failure gives
     * FAILURE, and an unowned SKU gives NOT_OWNED without any consume call.
     */
    fun consumePurchase(sku: String, callback: ((PurchaseOutcome) -> Unit)?) {
        connection.queryPurchases(BillingClient.SkuType.INAPP) { result ->
            if (result.responseCode == 0) {
                val purchases = result.purchasesList
                val item = purchases.firstOrNull {
                    it.sku.equals(sku)
                }
                if (item != null) {
                    listener?.onMessage("consume $sku")
                    // The item is available
                    connection.consumePurchase(item.purchaseToken) { responseCode, _ ->
                        // 8: the item is no longer owned
                        if (responseCode == 0 || responseCode == 8) {
                            // Code 8 also counts as success, because the item ends up not owned
                            // either way.
                            callback?.invoke(PurchaseOutcome.SUCCESS)
                        } else {
                            listener?.onMessage("consumption failed: $sku")
                            Toast.makeText(context, R.string.purchase_problem, Toast.LENGTH_LONG)
                                .show()
                            val message =
                                "Error consuming $sku: $responseCode"
                            ExceptionLogger.report(IllegalArgumentException(message))
                            callback?.invoke(PurchaseOutcome.FAILURE)
                        }
                    }
                } else {
                    // The item is not owned
                    callback?.invoke(PurchaseOutcome.NOT_OWNED)
                }
            } else {
                callback?.invoke(PurchaseOutcome.FAILURE)
            }
        }
    }

    /**
     * Triggers the one time purchase of an item.
     */
    fun purchase(sku: String, activity: Activity, useConsume: Boolean, callback: ((PurchaseOutcome) -> Unit)?) {
        // With useConsume, the item is consumed first and the purchase is retried with useConsume
        // false, whatever the consume outcome was.
        if (useConsume) {
            // Consume the item, then make the purchase
            consumePurchase(sku) {
                purchase(sku, activity, false, callback)
            }
        } else {
            // Query the SKU details
            connection.querySkuDetails(
                buildInAppParams(sku).build()
            ) { responseCode, details ->
                // Process the result
                if (responseCode == 0 && !details.isNullOrEmpty()) {
                    launchBillingFlow(details[0], activity, callback)
                }
            }
        }
    }

    enum class PurchaseOutcome {
        SUCCESS, FAILURE, ALREADY, CANCELLED, NOT_OWNED
    }

}
