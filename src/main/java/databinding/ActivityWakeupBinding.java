/*
 * Inflates activity_wakeup and looks up the page indicator and pager once, so callers use the
 * fields instead of repeated findViewById. The layout root must be a FrameLayout, or the cast in
 * inflate throws ClassCastException.
 */
package databinding;

import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.pete.wakeupwell.R;

/**
 * View binding of layout activity_wakeup (written by hand; no build tool generates it here).
 */
public final class ActivityWakeupBinding {
  private final FrameLayout rootView;

  public final DotsPageIndicator pageIndicator;

  public final GridViewPager pager;

  private ActivityWakeupBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.pageIndicator = rootView.findViewById(R.id.pageIndicator);
    this.pager = rootView.findViewById(R.id.pager);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityWakeupBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  public static ActivityWakeupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added by hand, so the inflated root comes back rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_wakeup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityWakeupBinding((FrameLayout) root);
  }
}
