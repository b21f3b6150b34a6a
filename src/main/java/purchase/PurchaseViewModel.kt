/*
 * Starts premium purchases and passes billing callbacks on. confirmAction hands the sku, activity,
 * consume flag and callback straight to a BillingManager that was created with this object as its
 * listener. The manager's messages and recorded purchases come back through onMessage and
 * onPurchaseRecorded and go on to whatever listener is set at that moment.
 */
package purchase

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import ch.pete.wakeupwell.library.billing.BillingManager
import ch.pete.wakeupwell.library.billing.PurchaseListener
import preferences.PreferenceToggle

/**
 * Buys premium on the watch through the library's BillingManager. Its messages and recorded
 * purchases go on to listener.
 */
class PurchaseViewModel(context: Context, private val premium: PreferenceToggle) :
        ViewModel(), PurchaseListener {

    /**
     * Set by the screen after construction. Callbacks that arrive while it is null are dropped.
     */
    var listener: PurchaseListener? = null
    private val billingManager = BillingManager(context, this)

    /** True while premium is not owned, so confirming buys it here. */
    val isDirty: Boolean
        get() = !premium.get()

    fun confirmAction(sku: String,
                      activity: Activity,
                      useConsume: Boolean,
                      callback: (BillingManager.PurchaseOutcome) -> Unit) {
        billingManager.purchase(sku, activity, useConsume, callback)
    }

    override fun onMessage(message: String) {
        listener?.onMessage(message)
    }

    override fun onPurchaseRecorded(sku: String, code: Int) {
        listener?.onPurchaseRecorded(sku, code)
    }
}
