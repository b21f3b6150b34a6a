/*
 * Receives BillingManager's short status messages and each SKU recorded after a purchase.
 */
package ch.pete.wakeupwell.library.billing

interface PurchaseListener {
    fun onMessage(message: String)

    fun onPurchaseRecorded(sku: String, code: Int)
}
