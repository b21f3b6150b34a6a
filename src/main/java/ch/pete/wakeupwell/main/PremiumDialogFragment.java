/*
 * Two-step premium prompt: the confirm dialog's positive button asks WearHelper to check for a
 * wear device, then shows a second dialog saying whether the purchase dialog opened there. The
 * host activity must implement PurchaseListener for the button to do anything, and a host that is
 * also a ChangeListener gets an analytics event.
 */
package ch.pete.wakeupwell.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ch.pete.wakeupwell.ChangeListener;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.GA_Categories;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.billing.PurchaseListener;

public class PremiumDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.premium);
    builder.setMessage(R.string.summary_buy_premium);

    OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();

        // A host that is not a PurchaseListener makes the button a no-op: no wear check and no
        // event.
        if (!(activity instanceof PurchaseListener)) {
          return;
        }
        Function1<Boolean, Unit> dialogFinished = new Function1<Boolean, Unit>() {
          @Override
          public Unit invoke(Boolean opened) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.premium);
            if (opened) {
              builder.setMessage(R.string.purchase_dialog_opened_on_wear);
            } else {
              builder.setMessage(R.string.purchase_dialog_opened_on_wear_failed);
            }
            builder.setNeutralButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return Unit.INSTANCE;
          }
        };
        WearHelper.checkWearAvailable(activity, dialogFinished);

        // The event is tracked independent of the result the callback reports.
        if (activity instanceof ChangeListener) {
          ((ChangeListener) activity).trackEvent(GA_Categories.UI, "buy premium dialog");
        }
      }
    };
    builder.setPositiveButton(R.string.buy_premium, listener);
    builder.setNegativeButton(android.R.string.cancel, null);
    return builder.create();
  }
}
