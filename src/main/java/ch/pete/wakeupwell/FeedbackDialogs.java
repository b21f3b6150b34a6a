package ch.pete.wakeupwell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import ch.pete.wakeupwell.library.GA_Categories;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

/**
 * Decides if the little feedback-overlay should be shown within a given activity.
 * If it evaluates to true, the overlay is shown after 10 seconds, if the activity still allows it.
 * <p>
 * It is only shown once at least 5 entries exist, the app was installed at least a month ago and
 * the overlay has never been shown before.
 * <p>
 * When the user presses the 'yes' button, a dialog will be shown with the options to either rate
 * the app or provide feedback. If the user presses the 'no' button, a dialog will be shown with
 * feedback options. The user also has the possibility to just dismiss the overlay.
 */
public class FeedbackDialogs {

    public interface OverlayGate {
        /**
         * The overlay will be shown if this evaluates to true. This is not evaluated immediately by
         * {@link #maybeShowFeedback(Activity)}, but 10 seconds later. Implementing it this way
         * guarantees that wherever your Activity implements this interface, calling {@code canShowOverlay()}
         * will only be called on the main thread.
         */
        boolean canShowOverlay();
    }

    /** Shows the feedback overlay after 10 seconds, if the conditions are met. */
    public static void maybeShowFeedback(final Activity activity) {
        new AsyncTask<Void,Void,Boolean>() {
            // The preference reads and the entry query run off the main thread.
            protected Boolean doInBackground(Void... nothing) {
                recordLaunchDay(activity);
                return shouldShowOverlay(activity);
            }
            protected void onPostExecute(Boolean shouldShow) {
                if (shouldShow) {
                    // onPostExecute runs on the main thread, so this Handler posts there. The gate
                    // and the activity state are checked 10000 ms later, not now.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // An activity that does not implement OverlayGate never gets the
                            // overlay.
                            boolean canShow = activity instanceof OverlayGate
                                    && ((OverlayGate) activity).canShowOverlay();

                            // The activity may have finished or been destroyed during the 10
                            // second wait. Touching its views then would act on a dead window.
                            if (activity.isFinishing() || activity.isDestroyed() || !canShow) return;

                            FeedbackDialogs.showFeedbackOverlay(activity);
                        }
                    }, 10000);
                }
            }
        }.execute(null, null);
    }

    /**
     * @return The moment at noon in the current day in UTC milliseconds.
     */
    private static long noonToday() {
        // This is local noon of the current day, so every call on the same calendar day returns
        // the same value. The launch-day and shown-day preferences compare on that value.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 12);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /** Clears the stored day the overlay was shown, so it can be shown again. */
    public static void resetOverlayShown(Context context) {
        // After removal the key reads as 0 again, which shouldShowOverlay treats as never shown.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("enjoy_overlay_shown_day").apply();
    }

    /**
     * Shows the overlay-View of the given activity with a slide-up-animation, sets up the buttons
     * and potentially shows a dialog. The day it was shown is stored, so it won't show up again.
     */
    public static void showFeedbackOverlay(final Activity activity) {
        // The shown day is stored before the overlay appears, so a later shouldShowOverlay returns
        // false even if no button is ever pressed.
        final long today = noonToday();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("enjoy_overlay_shown_day", today).apply();

        final View overlay = activity.findViewById(R.id.overlay);

        // run animation
        overlay.setVisibility(View.INVISIBLE);
        // Posting defers the start until after layout, because getHeight() is still 0 before the
        // overlay is measured. The overlay starts one full height below its place, invisible, and
        // slides up to 0 over 1000 ms.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                overlay.setTranslationY(overlay.getHeight());
                overlay.setVisibility(View.VISIBLE);
                overlay.animate().setDuration(1000).translationY(0f);
            }
        });

        activity.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button hides the overlay before acting, so it cannot be pressed twice while
                // a dialog opens.
                overlay.setVisibility(View.GONE);
                saveDismissAction(DismissAction.X, activity);
                if (activity instanceof ChangeListener) {
                    ((ChangeListener) activity).trackEvent(GA_Categories.UI, "enjoy X");
                }
            }
        });
        activity.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlay.setVisibility(View.GONE);
                new ImproveOrRateFeedbackDialog().show(activity.getFragmentManager(), ImproveOrRateFeedbackDialog.class.getSimpleName());
                saveDismissAction(DismissAction.YES, activity);
                if (activity instanceof ChangeListener) {
                    ((ChangeListener) activity).trackEvent(GA_Categories.UI, "enjoy yes");
                }
            }
        });
        activity.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlay.setVisibility(View.GONE);
                new ImproveFeedbackDialog().show(activity.getFragmentManager(), ImproveFeedbackDialog.class.getSimpleName());
                saveDismissAction(DismissAction.NO, activity);
                if (activity instanceof ChangeListener) {
                    ((ChangeListener) activity).trackEvent(GA_Categories.UI, "enjoy no");
                }
            }
        });
        if (activity instanceof ChangeListener) {
            ((ChangeListener) activity).trackEvent(GA_Categories.UI, "enjoy shown");
        }
    }

    /** The little 'Enjoy the app?' ask should only be shown
     * - if the app was installed at least a month ago
     * - if at least 5 entries exist
     * - if it has never been shown before
     *
     * @param context a valid context
     * @return true, if it should be shown
     */
    public static boolean shouldShowOverlay(Context context) {
        // Defaults to true, so if the package lookup fails the age condition counts as met and
        // only the other two checks decide.
        boolean longEnough = true;
        Calendar now = Calendar.getInstance();
        try {
            Calendar installed = Calendar.getInstance();
            installed.setTimeInMillis(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
            // Calendar clamps the day when adding a month. An install on the 31st becomes the last
            // day of a shorter following month, not a day in the month after.
            installed.add(Calendar.MONTH, 1);
            // Strictly before: the overlay qualifies only once the full month has passed.
            longEnough = installed.before(now);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // With four entries or fewer this is false. Five or more are required.
        final boolean oftenEnough = MobileApp.appComponentFrom(context).getDatabase().getWakeupDao()
                .getAllWakeups().blockingGet().size() >= 5;

        // Any stored value other than 0 means the overlay was shown. Once showFeedbackOverlay has
        // run, this stays false until resetOverlayShown removes the key.
        boolean neverShown = PreferenceManager.getDefaultSharedPreferences(context).getLong("enjoy_overlay_shown_day", 0L) == 0;

        // All three conditions must hold at once.
        return longEnough && oftenEnough && neverShown;
    }

    /** Opens a dialog asking whether you like the app. If you do, you get offered to rate, if you don't, you're asked for feedback. */
    public static void showLikeDialog(Activity activity) {
        new LikeDialog().show(activity.getFragmentManager(), LikeDialog.class.getSimpleName());
    }

    /**
     * Stores the day of the last and the second-last launch of the app in the shared preferences.
     * The exact time is not stored.
     */
    private static void recordLaunchDay(Context context) {
        long now = noonToday();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On the first launch nothing is stored yet, so 0 is moved into second_last_launch_day.
        long launchDayRecorded = prefs.getLong("last_launch_day", 0);
        // A launch on the same day changes nothing. second_last_launch_day keeps the most recent
        // earlier day rather than today.
        if (now != launchDayRecorded) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("second_last_launch_day", launchDayRecorded);
            editor.putLong("last_launch_day", now);
            editor.apply();
        }
    }

    /**
     * Saves the value of the given dismiss action as shared preference.
     */
    private static void saveDismissAction(DismissAction dismissAction, Context context) {
        // Only the latest choice is kept. Each press overwrites the previous value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("enjoy_overlay_dismiss_action", dismissAction.getValue()).apply();
    }

    public static class LikeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.feedback);
            builder.setMessage(R.string.like_app);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The next dialog uses this fragment's manager, and the event is tracked only
                    // if the hosting activity implements ChangeListener.
                    new ImproveOrRateFeedbackDialog().show(getFragmentManager(), ImproveOrRateFeedbackDialog.class.getSimpleName());
                    Activity activity = getActivity();
                    if (activity instanceof ChangeListener) {
                        ((ChangeListener) activity).trackEvent(GA_Categories.UI, "like yes");
                    }
                }
            });
            builder.setNegativeButton(R.string.not_really, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // skip if the fragment is no longer attached
                    if (!isAdded()) return;
                    new ImproveFeedbackDialog().show(getFragmentManager(), ImproveFeedbackDialog.class.getSimpleName());
                    Activity activity = getActivity();
                    if (activity instanceof ChangeListener) {
                        ((ChangeListener) activity).trackEvent(GA_Categories.UI, "like no");
                    }
                }
            });
            return builder.create();
        }
    }

    /** Asks how the app could be improved; the neutral button lets the user send feedback. */
    public static class ImproveFeedbackDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.feedback);
            builder.setMessage(R.string.tell_improve);
            builder.setNeutralButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Activity activity = getActivity();
                    // getActivity() is null once the fragment is detached. Nothing is sent then.
                    if (activity == null) return;

                    AppUtils.sendFeedbackEmail(activity);
                    if (activity instanceof ChangeListener) {
                        ((ChangeListener) activity).trackEvent(GA_Categories.UI, "contact like no");
                    }
                }
            });
            return builder.create();
        }
    }

    /** Shows a dialog asking to either rate or contact the developer. */
    public static class ImproveOrRateFeedbackDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.feedback);
            builder.setMessage(R.string.rate_feedback);
            builder.setNegativeButton(R.string.rate_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Activity activity = getActivity();
                    if (activity == null) return;

                    final String appPackageName = activity.getPackageName();
                    try {
                        // The market scheme is tried first. If no app handles it, the same package
                        // is opened through the Play Store web page.
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    if (activity instanceof ChangeListener) {
                        ((ChangeListener) activity).trackEvent(GA_Categories.UI, "rate app");
                    }
                }
            });
            builder.setNeutralButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Activity activity = getActivity();
                    if (activity == null) return;

                    AppUtils.sendFeedbackEmail(activity);
                    if (activity instanceof ChangeListener) {
                        ((ChangeListener) activity).trackEvent(GA_Categories.UI, "contact like yes");
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * The int values are what gets persisted, so renumbering changes the meaning of values already
     * saved. UNKNOWN is never saved by this class.
     */
    private enum DismissAction {
        UNKNOWN(0),
        YES(1),
        NO (2),
        X  (3);

        private int value;

        DismissAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
