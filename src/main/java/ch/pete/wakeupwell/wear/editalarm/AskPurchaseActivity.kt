/*
 * Asks the user whether to buy before continuing, using a layout with confirm and cancel buttons.
 * When PurchaseViewModel holds unsaved changes, confirm lets it handle a "change_window" action;
 * otherwise confirm starts the purchase flow. Cancel only logs and closes. As the view model's
 * listener, the activity logs purchase messages and ignores purchase records. Every path ends by
 * finishing the activity.
 */
package ch.pete.wakeupwell.wear.editalarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.GA_Categories
import ch.pete.wakeupwell.library.billing.PurchaseListener
import ch.pete.wakeupwell.library.logging.Analytics
import common.Utils
import ch.pete.wakeupwell.wear.WearableApp
import purchase.PurchaseViewModel

class AskPurchaseActivity : AppCompatActivity(), PurchaseListener {
    private lateinit var viewModel: PurchaseViewModel

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the purchase flow's result.
         */
        private val REQUEST_PURCHASE = 1
    }

    private fun onConfirmClick(view: View) {
        if (viewModel.isDirty) {
            // The activity finishes from the view model's callback once the action is handled, not
            // right away.
            viewModel.confirmAction("change_window", this, false, { _ -> finish() })
        } else {
            Utils.startPurchase(REQUEST_PURCHASE, true, this)
            finish()
        }
    }

    private fun onCancelClick(view: View) {
        Analytics.logTextEvent(GA_Categories.UI, "cancel purchase", null)
        finish()
    }

    override fun onMessage(action: String) {
        Analytics.logTextEvent(GA_Categories.PURCHASE, action, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code for this request closes the screen, whether the purchase succeeded or
        // not.
        if (requestCode == REQUEST_PURCHASE) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ask_purchase)

        val factory = WearableApp.getWearComponent(this).viewModelFactory()
        // ViewModelProvider ties the view model to this activity, so it survives configuration
        // changes.
        viewModel = ViewModelProvider(this, factory).get(PurchaseViewModel::class.java)
        // Registers this activity for onMessage and onPurchaseRecorded callbacks.
        viewModel.listener = this

        findViewById<View>(R.id.confirm_button)
                .setOnClickListener { view -> onConfirmClick(view) }
        findViewById<View>(R.id.cancel_button)
                .setOnClickListener { view -> onCancelClick(view) }
    }

    override fun onPurchaseRecorded(sku: String, responseCode: Int) {}

    override fun onStart() {
        super.onStart()

        val activityName = AskPurchaseActivity::class.java.simpleName
        Analytics.logScreen(activityName)
    }
}
