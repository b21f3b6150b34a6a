/*
 * Share sheet with three buttons: a plain-text share through any app that accepts ACTION_SEND, and
 * two links that open a social profile in its native app when installed or in a browser otherwise.
 * Each button logs a Firebase SHARE event named after its target, dismisses the dialog and then
 * starts the intent.
 */
package ch.pete.wakeupwell.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import ch.pete.wakeupwell.R;

public class ShareDialogFragment extends DialogFragment {

  /**
   * getPackageInfo throws NameNotFoundException when the app is not installed; that, or no
   * activity handling the app link, sends the user to the same profile's web page instead.
   */
  private void shareOnFacebook(Activity activity) {
    try {
      activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      Uri uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleapp");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://www.facebook.com/exampleapp")));
    }
  }

  /**
   * Only the installed-app check is inside the try, so the chosen intent, app link or web page, is
   * started outside it.
   */
  private void shareOnTwitter(Activity activity) {
    Intent intent;
    try {
      activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"));
    } catch (Exception e) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"));
    }
    activity.startActivity(intent);
  }

  private void shareText(Activity activity) {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Wake Up Well");
    // share_text is used as a format pattern, with the store listing link as its single argument.
    sendIntent.putExtra(Intent.EXTRA_TEXT,
        String.format(getString(R.string.share_text),
            "https://play.google.com/store/apps/details?id=ch.pete.wakeupwell"));
    sendIntent.setType("text/plain");
    activity.startActivity(sendIntent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The no-title feature is requested before inflating, since window features must be set before
    // content is added.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    final View view = inflater.inflate(R.layout.share, container);

    final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
    // One Bundle is reused by all three buttons; each click overwrites ITEM_NAME before logging,
    // so the logged value matches the tapped button.
    final Bundle params = new Bundle();

    view.findViewById(R.id.general_share).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "general");
        // The event is logged before dismiss() and the intent start, so it is recorded even when
        // starting the intent fails.
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
        dismiss();
        shareText(getActivity());
      }
    });

    view.findViewById(R.id.facebook).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "facebook");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
        dismiss();
        shareOnFacebook(getActivity());
      }
    });

    view.findViewById(R.id.twitter).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "twitter");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
        dismiss();
        shareOnTwitter(getActivity());
      }
    });
    return view;
  }
}
