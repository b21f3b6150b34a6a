/*
 * Adapts SkuDetailsResponseListener to a Kotlin lambda, passing the response code and the possibly
 * null SKU details list straight through; BillingConnection.querySkuDetails relies on it.
 */
package ch.pete.wakeupwell.library.billing

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Callback when the SKU details were received from Google Play.
 */
internal class PurchaseHistoryCallbackAdapter(private val callback: (Int, List<SkuDetails>?) -> Unit) :
    SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(i: Int, list: List<SkuDetails>?) {
        callback.invoke(i, list)
    }
}
