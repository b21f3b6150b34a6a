/*
 * Exercises the watch settings page, reached from the main screen's top navigation drawer, and
 * reads each row as the list of texts its view shows. The first test checks default values and
 * picks entries in the selection lists that rows open, checking both the stored preference and the
 * row. It then flips toggles, starts a test wake-up on the engine service and opens About. Row
 * helpers scroll the RecyclerView and lay the window out by hand, so a row's view holder exists
 * before it is read or clicked. Two shorter tests check the About screen and that the purchase
 * screen ends without premium.
 */
package ch.pete.wakeupwell.wear;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import java.util.Arrays;
import java.util.List;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.TestSupport;
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity;
import ch.pete.wakeupwell.wear.main.MainActivity;
import ch.pete.wakeupwell.wear.receivers.ReminderReceiver;
import ch.pete.wakeupwell.wear.settings.AboutActivity;
import ch.pete.wakeupwell.wear.settings.SelectionListActivity;
import common.Utils;
import screens.NavigationAdapter;
import settings.SettingsAdapter;
import y1.AlarmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static ch.pete.wakeupwell.TestSupport.idle;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch settings from the watch's start: rows, selection lists, toggles, test alarm, About, premium. */
@RunWith(WatchTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class SettingsTest {

    /**
     * Row positions come from the adapter's Items object, so the test follows any reordering of
     * the rows.
     */
    private static final SettingsAdapter.Items ITEMS = SettingsAdapter.Items.INSTANCE;

    @Test
    public void rowsShowValuesAndSelectionsStoreThem() throws Exception {
        MainActivity main = WatchStart.startMain();
        WearableNavigationDrawerView drawer = main.findViewById(R.id.top_navigation_drawer);
        // Switches the drawer to the settings page without animation; the idle lets the page
        // attach before the list is looked up.
        drawer.setCurrentItem(NavigationAdapter.Companion.settingsPosition(), false);
        idle();
        RecyclerView list = main.findViewById(R.id.settings_list);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);

        // the defaults
        assertEquals(Arrays.asList(main.getString(R.string.time_resolution), "5 minutes"),
                row(main, list, ITEMS.timeResolutionPosition()));
        assertEquals(Arrays.asList(main.getString(R.string.snooze_time), "9 minutes"),
                row(main, list, ITEMS.snoozeTimePosition()));
        assertEquals("Off", row(main, list, ITEMS.alarmReminderPosition()).get(1));
        // 21 * 60 is 1260 minutes, 21:00, formatted with the app's own Utils.formatTime so the
        // check does not depend on the format.
        assertEquals(Utils.formatTime(21 * 60), row(main, list, ITEMS.alarmReminderTimePosition()).get(1));
        assertEquals("On", row(main, list, ITEMS.stopAlarmWhenNotSnoozedPosition()).get(1));
        assertEquals("15 minutes", row(main, list, ITEMS.stopAlarmWhenNotSnoozedMinutesPosition()).get(1));
        assertEquals("Off", row(main, list, ITEMS.noWakeUpCallWhenChargingPosition()).get(1));
        assertEquals("Normal", row(main, list, ITEMS.sensitivityPosition()).get(1));

        // selection lists: the choice is stored and the row shows it
        choose(main, list, ITEMS.snoozeTimePosition(), "15");
        // The list entry "15" is stored as the int 15 under the snooze key.
        assertEquals(15, preferences.getInt("key_int_snooze_time", 0));
        assertEquals("15 minutes", row(main, list, ITEMS.snoozeTimePosition()).get(1));
        choose(main, list, ITEMS.timeResolutionPosition(), "10");
        assertEquals("10 minutes", row(main, list, ITEMS.timeResolutionPosition()).get(1));
        choose(main, list, ITEMS.stopAlarmWhenNotSnoozedMinutesPosition(), "30");
        assertEquals("30 minutes", row(main, list, ITEMS.stopAlarmWhenNotSnoozedMinutesPosition()).get(1));
        choose(main, list, ITEMS.sensitivityPosition(), "Very high");
        // The sensitivity entry "Very high" is stored as the int 5.
        assertEquals(5, preferences.getInt("key_int_sensitivity", 0));
        assertEquals("Very high", row(main, list, ITEMS.sensitivityPosition()).get(1));

        // toggles flip; the reminder time opens only while the reminder is on
        click(main, list, ITEMS.alarmReminderTimePosition());
        // While the reminder is off, clicking its time row starts nothing and no reminder alarm is
        // set.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertFalse(reminderScheduled(main));
        click(main, list, ITEMS.alarmReminderPosition());
        assertEquals("On", row(main, list, ITEMS.alarmReminderPosition()).get(1));
        assertTrue(preferences.getBoolean("key_boolean_alarm_reminder", false));
        // Turning the reminder on also schedules an alarm aimed at ReminderReceiver.
        assertTrue(reminderScheduled(main));
        choose(main, list, ITEMS.alarmReminderTimePosition(), Utils.formatTime(7 * 60 + 30));
        // 7 * 60 + 30 = 450: the entry is chosen by its formatted text and stored as minutes since
        // midnight.
        assertEquals(450, preferences.getInt("key_int_alarm_reminder_time", 0));
        assertEquals(Utils.formatTime(450), row(main, list, ITEMS.alarmReminderTimePosition()).get(1));
        click(main, list, ITEMS.noWakeUpCallWhenChargingPosition());
        assertEquals("On", row(main, list, ITEMS.noWakeUpCallWhenChargingPosition()).get(1));
        click(main, list, ITEMS.stopAlarmWhenNotSnoozedPosition());
        assertEquals("Off", row(main, list, ITEMS.stopAlarmWhenNotSnoozedPosition()).get(1));
        // The default passed is true, so this assertion proves a false value was stored, not that
        // the key is missing.
        assertFalse(preferences.getBoolean("key_boolean_stop_alarm_when_not_snoozed", true));

        // "start alarm" starts a wake-up call on the engine
        ShadowApplication application = shadowOf(main.getApplication());
        // Clears recorded service starts, so the next matching start can only come from this
        // click.
        application.clearStartedServices();
        click(main, list, ITEMS.startAlarmPosition());
        Intent service = TestSupport.nextStartedService(TimeAndSensorService.class);
        assertNotNull(service);
        assertEquals(TimeAndSensorService.INTENT_ACTION_WAKE_UP, service.getAction());

        // "about" opens About
        click(main, list, ITEMS.aboutPosition());
        // About opens as a new activity, recorded on the main activity's shadow.
        assertEquals(AboutActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameVersionAndInstallationId() throws Exception {
        // The installation id appears later, so the test waits for non-empty text before checking
        // the other fields.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView deviceId = about.findViewById(R.id.device_id);
        waitFor(() -> deviceId.getText().length() != 0);
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText());
        assertNotEquals(0, deviceId.getText().length());
    }

    @Test
    public void purchaseEndsUnpaidAndTheWindowStaysLocked() {
        AskPurchaseActivity ask = Robolectric.buildActivity(AskPurchaseActivity.class).setup().get();
        // Confirming ends with no purchase here: the screen finishes, premium stays false and the
        // wake-up window stays disabled.
        ask.findViewById(R.id.confirm_button).performClick();
        idle();

        assertTrue(ask.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ask).getBoolean("key_boolean_premium", false));
        assertFalse(new AlarmSettings(ask).isWindowEnabled());
    }

    /** Whether an alarm of the reminder (ReminderReceiver) is set. */
    private static boolean reminderScheduled(android.content.Context context) {
        // Scans every alarm the shadow records and matches the component of each PendingIntent's
        // saved intent. Each saved intent must name a component, or getComponent() gives null.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ReminderReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Lays the activity's screen out, as a frame would. */
    private static void layout(android.app.Activity activity) {
        // Runs pending posts first, then measures the decor view at exactly the screen's pixel
        // size and lays it out at the origin. No frames are drawn here, so without this pass the
        // RecyclerView would not bind rows after a scroll.
        idle();
        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
    }

    private static View rowView(android.app.Activity activity, RecyclerView list, int position) {
        // scrollToPosition only records the target; the layout pass binds the row, after which its
        // view holder can be found. Fails, naming the position, when the row is still unbound.
        list.scrollToPosition(position);
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The texts the row shows. */
    private static List<String> row(android.app.Activity activity, RecyclerView list, int position) {
        // In the rows checked above, index 0 is the title and index 1 the value.
        return ScreenDump.texts(rowView(activity, list, position));
    }

    private static void click(android.app.Activity activity, RecyclerView list, int position) {
        // Idles afterwards, so handlers and activity starts caused by the click are recorded
        // before the caller looks.
        rowView(activity, list, position).performClick();
        idle();
    }

    /** Opens the row's selection list and picks the entry showing text. */
    private static void choose(MainActivity main, RecyclerView list, int position, String text) {
        // The row click must start SelectionListActivity. That recorded intent is then used to
        // build the list screen by hand, since Robolectric only records the start and does not
        // launch it.
        click(main, list, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectionListActivity.class.getName(), intent.getComponent().getClassName());
        SelectionListActivity selection = Robolectric.buildActivity(SelectionListActivity.class, intent).setup().get();
        RecyclerView choices = selection.findViewById(R.id.settings_list);
        // Entries are searched in order, and the first whose texts contain text exactly wins; each
        // entry is scrolled into view before it is read.
        for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
            View choice = rowView(selection, choices, i);
            if (ScreenDump.texts(choice).contains(text)) {
                choice.performClick();
                // A pick must finish the list screen at once; the idle then runs whatever the pick
                // posted.
                assertTrue(selection.isFinishing());
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }
}
