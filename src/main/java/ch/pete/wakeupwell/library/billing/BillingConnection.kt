/*
 * Wraps a BillingClient so that every request first waits for a live connection. Each public
 * method hands runWhenConnected a lambda that receives SUCCESS or FAILURE. On SUCCESS the lambda
 * calls the client; on FAILURE it answers the caller directly with the generic error code 6 and
 * empty data. While a connection attempt is under way, later requests wait in pendingActions and
 * all get that attempt's outcome, so overlapping startConnection calls are never made.
 */
package ch.pete.wakeupwell.library.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import timber.log.Timber
import java.util.LinkedList

internal class BillingConnection(private val billingClient: BillingClient) {
    /**
     * Requests waiting on the current connection attempt; the list is non-empty exactly while a
     * startConnection call is outstanding.
     */
    private val pendingActions = LinkedList<(ConnectionResult) -> Unit>()

    private fun runWhenConnected(action: (ConnectionResult) -> Unit) {
        if (!billingClient.isReady) {
            // An empty queue means no attempt is running, so this request starts one; otherwise it
            // only joins the queue.
            if (pendingActions.isEmpty()) {
                pendingActions.add(action)
                // Connect
                Timber.d("reconnectIfRequired billing not ready")
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(responseCode: Int) {
                        // Setup code 0 counts as success; any non-zero code sends FAILURE to every
                        // queued request alike.
                        pendingActions.forEach {
                            if (responseCode == 0) {
                                it.invoke(ConnectionResult.SUCCESS)
                            } else {
                                it.invoke(ConnectionResult.FAILURE)
                            }
                        }
                        // Clearing the queue lets the next request made while disconnected start a
                        // fresh attempt instead of waiting forever.
                        pendingActions.clear()
                    }

                    override fun onBillingServiceDisconnected() {}
                })
            } else {
                pendingActions.add(action)
            }
        } else {
            // Already connected, so the action runs at once on the caller's thread without being
            // queued.
            action.invoke(ConnectionResult.SUCCESS)
        }
    }

    fun consumePurchase(purchaseToken: String, listener: (Int, String) -> Unit) {
        runWhenConnected { result ->
            when (result) {
                ConnectionResult.SUCCESS ->
                    billingClient.consumeAsync(purchaseToken, ConsumeCallbackAdapter(listener))
                // 6: generic billing error
                ConnectionResult.FAILURE ->
                    listener.invoke(6, "")
            }
        }
    }

    fun queryPurchases(skuType: String, listener: (Purchase.PurchasesResult) -> Unit) {
        runWhenConnected { result ->
            when (result) {
                ConnectionResult.SUCCESS ->
                    listener.invoke(
                        billingClient.queryPurchases(skuType)
                    )
                ConnectionResult.FAILURE ->
                    listener.invoke(
                        Purchase.PurchasesResult(6, listOf())
                    )
            }
        }
    }

    fun querySkuDetails(
        params: SkuDetailsParams,
        listener: (Int, List<SkuDetails>?) -> Unit
    ) {
        runWhenConnected { result ->
            when (result) {
                ConnectionResult.SUCCESS ->
                    billingClient.querySkuDetailsAsync(params, PurchaseHistoryCallbackAdapter(listener))
                ConnectionResult.FAILURE ->
                    listener.invoke(6, listOf())
            }
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams, listener: (Int) -> Unit) {
        runWhenConnected { result ->
            when (result) {
                ConnectionResult.SUCCESS ->
                    listener.invoke(billingClient.launchBillingFlow(activity, params))
                ConnectionResult.FAILURE ->
                    listener.invoke(6)
            }
        }
    }

    /**
     * Starts a connection early with a no-op action; if the client is already ready, nothing
     * happens.
     */
    fun connect() {
        runWhenConnected { }
    }

    private enum class ConnectionResult {
        SUCCESS, FAILURE
    }
}
