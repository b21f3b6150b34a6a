/*
 * Adapts the billing library's ConsumeResponseListener to a Kotlin lambda, passing the code and
 * string through unchanged.
 */
package ch.pete.wakeupwell.library.billing

import com.android.billingclient.api.ConsumeResponseListener

/**
 * Callback to consume a specific `purchaseToken`.
 */
internal class ConsumeCallbackAdapter(private val callback: (Int, String) -> Unit) :
    ConsumeResponseListener {
    override fun onConsumeResponse(i: Int, s: String) {
        callback.invoke(i, s)
    }

}
