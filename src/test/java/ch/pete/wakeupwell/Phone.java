/*
 * Helpers for Robolectric tests of the phone app. They build timestamps, insert wake-ups into the
 * app's database off the main thread, start the main activity and drive its drawer and dialogs.
 * Most steps end by idling or polling through TestSupport, so the main looper has processed the
 * click or result before a test inspects the screen.
 */
package ch.pete.wakeupwell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.main.MainActivity;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.concurrent.FutureTask;

import static ch.pete.wakeupwell.TestSupport.idle;
import static ch.pete.wakeupwell.TestSupport.offMain;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the phone tests: wake-ups put in through the app's DAO, the main screen, waits. */
public final class Phone {

    private Phone() {
    }

    /** Local time in millis. */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time's seconds and milliseconds, so equal arguments give equal
        // millis. month is Calendar's zero-based month.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** Records a wake-up through the app's DAO: woken minutesEarly before the alarm. */
    public static WakeupData add(long alarm, int minutesEarly, int window) throws Exception {
        WakeupData wakeup = new WakeupData();
        wakeup.setAlarmTimestamp(alarm);
        // For example, minutesEarly 10 on a 07:00 alarm gives a wake-up at 06:50; the L keeps the
        // product a long.
        wakeup.setWakeupTimestamp(alarm - minutesEarly * 60000L);
        wakeup.setWakeupWindow(window);
        // The inserted row id is written back into the returned object.
        wakeup.setRowId(offMain(() -> MobileApp.appComponentFrom(RuntimeEnvironment.getApplication())
                .getDatabase().getWakeupDao().insertWakeup(wakeup)));
        return wakeup;
    }

    public static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Waits for the AsyncTasks started so far (they run in order), then for their results. */
    public static void asyncTasks() throws Exception {
        // A no-op task queued last on the serial executor finishes only after every earlier task,
        // so get blocks until they are all done.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // idle then runs the task results that were posted to the main looper.
        idle();
    }

    /** Starts the main screen (with an empty data layer store: its items outlive a test). */
    public static MainActivity start() {
        TestSupport.clearDataLayer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a drawer item. */
    public static void drawer(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.drawer)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The dialog of the DialogFragment shown with this tag. */
    public static Dialog dialog(FragmentActivity activity, String tag) throws Exception {
        // The fragment transaction may still be pending, so the lookup is polled until the
        // fragment exists.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the row of a list of wake-ups: the detail it opens, shown. */
    public static Dialog detail(MainActivity activity, RecyclerView list, int row) throws Exception {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog detail = dialog(activity, "HistoryDetailFragment");
        // The dialog can be found before its content is laid out; waiting until the layout is
        // shown avoids reading empty views.
        TestSupport.waitFor(detail.findViewById(R.id.linearlayout)::isShown);
        return detail;
    }

    /** Taps premium in the drawer, then the dialog's positive button: what the dialog after it says. */
    public static String premium(MainActivity activity) throws Exception {
        drawer(activity, R.id.action_premium);
        AlertDialog premium = (AlertDialog) dialog(activity, "PremiumDialogFragment");
        premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to another dialog, and the wait ends once the latest alert
        // dialog is no longer the premium one.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != premium);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
