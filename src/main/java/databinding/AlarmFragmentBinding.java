/*
 * Inflates alarm_fragment and finds its time view once; the root must be a FrameLayout for the
 * cast in inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.pete.wakeupwell.R;

/**
 * View binding of layout alarm_fragment (written by hand; no build tool generates it here).
 */
public final class AlarmFragmentBinding {
  private final FrameLayout rootView;

  public final TextView time;

  private AlarmFragmentBinding(FrameLayout rootView) {
    this.rootView = rootView;
    // Null if the layout has no time id.
    this.time = rootView.findViewById(R.id.time);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static AlarmFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added when asked, so the returned root is the layout's own view.
    View root = inflater.inflate(R.layout.alarm_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new AlarmFragmentBinding((FrameLayout) root);
  }
}
