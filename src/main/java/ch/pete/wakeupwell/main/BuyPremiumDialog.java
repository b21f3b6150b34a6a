/*
 * Shows a premium-upgrade prompt whose positive button hands off to PremiumBilling.startPurchase,
 * then reports the purchase outcome in a second alert when the billing callback answers. The
 * callback's boolean picks one of two message strings, and the tracker event is sent right after
 * the purchase is requested, whatever its outcome.
 */
package ch.pete.wakeupwell.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.GA_Categories;

import result.DialogResult;

import billing.PremiumBilling;

import purchase.PurchaseHost;

import analytics.AnalyticsTracker;

/**
 * Offers the premium upgrade; the purchase is only started when the hosting activity is a PurchaseHost.
 */
public class BuyPremiumDialog extends DialogFragment {

    /**
     * Builds and shows a one-button alert immediately; the returned DialogResult is always null,
     * so callers get no result object back.
     */
    private static DialogResult showWearPurchaseResult(Activity activity, Boolean result) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.premium);
        if (result)
            builder.setMessage(R.string.purchase_dialog_opened_on_wear);
        else
            builder.setMessage(R.string.purchase_dialog_opened_on_wear_failed);
        // The neutral button has no listener, so tapping OK only dismisses the alert.
        builder.setNeutralButton(android.R.string.ok, null);
        builder.create().show();
        return null;
    }

    /**
     * Starts the premium purchase and reports the click to the tracker, if the activity has one.
     */
    private void onBuyPremiumClicked(DialogInterface dialog, int which) {
        final Activity whosAsking = q();
        if (!(whosAsking instanceof PurchaseHost))
            return;
        // whosAsking is captured here, so the result alert appears on this same activity whenever
        // billing reports back.
        PremiumBilling.startPurchase(whosAsking, success ->
                showWearPurchaseResult(whosAsking, success));
        if (whosAsking instanceof AnalyticsTracker)
            ((AnalyticsTracker)whosAsking).trackEvent(GA_Categories.UI, "buy premium dialog");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(q());
        builder.setTitle(R.string.premium);
        builder.setMessage(R.string.summary_buy_premium);
        // Only the positive button enters the purchase flow; cancel just closes the dialog.
        builder.setPositiveButton(R.string.buy_premium, this::onBuyPremiumClicked);
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
