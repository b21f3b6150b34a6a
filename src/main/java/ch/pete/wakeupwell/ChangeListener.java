/*
 * Callback for changed preference keys and for analytics events; through PurchaseListener it also
 * receives purchase callbacks.
 */
package ch.pete.wakeupwell;

import ch.pete.wakeupwell.library.GA_Categories;
import ch.pete.wakeupwell.library.billing.PurchaseListener;

public interface ChangeListener extends PurchaseListener {

    void onKeyChanged(String key);

    void trackEvent(GA_Categories category, String action);
}
