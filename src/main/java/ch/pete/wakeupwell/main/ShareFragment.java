/*
 * Shows a title-less dialog with three share targets: a plain-text send intent, a Facebook page
 * and a Twitter profile. Each button logs a Firebase SHARE event naming its target, dismisses the
 * dialog, then starts that target's intent on the hosting activity. The social targets open in
 * their native app when its package is installed and otherwise in the browser; all three helpers
 * start activities directly, with no chooser.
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
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import ch.pete.wakeupwell.R;

public class ShareFragment extends DialogFragment {

	private void shareByText(Activity activity) {
		final Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Wake Up Well");
		// String.format drops the store link into share_text's placeholder; if the resource had no
		// format specifier, the extra argument would be silently ignored.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), "https://play.google.com/store/apps/details?id=com.example.wakeupwell"));
		sharingIntent.setType("text/plain");
		activity.startActivity(sharingIntent);
	}
	
	// Prefers the Facebook app and falls back to the browser.
	private void shareOnFacebook(Activity activity) {
		try {
			// getPackageInfo throws NameNotFoundException when the app is absent, and an
			// ActivityNotFoundException from the fb: intent lands in the same web fallback.
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			Uri uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleaccount");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleaccount")));
		}
	}

	// Prefers the Twitter app and falls back to the browser.
	private void shareOnTwitter(Activity activity) {
        Intent intent;
	    try {
            // Only the package check and intent choice sit in the try; the chosen intent is
            // started once below.
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleaccount"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleaccount"));
        }
		activity.startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.share, container);
        
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
		// One Bundle is shared by all three listeners; each click overwrites ITEM_NAME before
		// logging, so the event carries that button's target.
		final Bundle params = new Bundle();

		view.findViewById(R.id.general_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "general");
				analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
				dismiss();
				shareByText(getActivity());
			}
		});
		view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "facebook");
				analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
				dismiss();
				shareOnFacebook(getActivity());
			}
		});
		view.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			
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
