/*
 * Inflates repeat and finds its seven day images, Monday to Sunday, once. The root is kept as a
 * plain View, so any root type works.
 */
package m1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.pete.wakeupwell.R;

/**
 * View binding of layout repeat (written by hand; no build tool generates it here).
 */
public final class RepeatBinding {
  private final View rootView;

  public final ImageView imgMon;

  public final ImageView imgTue;

  public final ImageView imgWed;

  public final ImageView imgThu;

  public final ImageView imgFri;

  public final ImageView imgSat;

  public final ImageView imgSun;

  /**
   * Ids img_mon to img_sun map one to one to the fields; an absent id leaves its field null.
   */
  private RepeatBinding(View rootView) {
    this.rootView = rootView;
    this.imgMon = rootView.findViewById(R.id.img_mon);
    this.imgTue = rootView.findViewById(R.id.img_tue);
    this.imgWed = rootView.findViewById(R.id.img_wed);
    this.imgThu = rootView.findViewById(R.id.img_thu);
    this.imgFri = rootView.findViewById(R.id.img_fri);
    this.imgSat = rootView.findViewById(R.id.img_sat);
    this.imgSun = rootView.findViewById(R.id.img_sun);
  }

  public View getRoot() {
    return rootView;
  }

  public static RepeatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand when asked, so the layout's own root is returned;
    // attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new RepeatBinding(root);
  }
}
