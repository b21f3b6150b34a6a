/*
 * Inflates snooze_stop and keeps its button, image and text views; the layout root must be a
 * LinearLayout, or the cast in inflate throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.pete.wakeupwell.R;

/**
 * View binding of layout snooze_stop (written by hand; no build tool generates it here).
 */
public final class SnoozeStopBinding {
  private final LinearLayout rootView;

  public final FrameLayout button;

  public final ImageView image;

  public final TextView text;

  /**
   * Each lookup returns null when the layout lacks that id, and the field then stays null.
   */
  private SnoozeStopBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.button = rootView.findViewById(R.id.button);
    this.image = rootView.findViewById(R.id.image);
    this.text = rootView.findViewById(R.id.text);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SnoozeStopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.snooze_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SnoozeStopBinding((LinearLayout) root);
  }
}
