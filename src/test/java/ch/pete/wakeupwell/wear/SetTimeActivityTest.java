/*
 * Drives the older alarm screen under Robolectric on a round watch screen. Picking a time and then
 * a window length on the same wheel list must show the success confirmation and leave two alarms
 * set: one at the window start and one at the ring time. A second test seeds a stored alarm and
 * replays boot to schedule it. It then deletes the alarm through the screen, replays boot again to
 * see nothing scheduled, and checks that the show-alarms intent finishes the screen and asks the
 * engine service for its notification. Expected times come from the current clock, so both tests
 * run against the real day.
 */
package ch.pete.wakeupwell.wear;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The older alarm screen: a time, then a window length, and the alarm is scheduled. */
@RunWith(WatchTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class SetTimeActivityTest {

    /**
     * Scrolls the wheel to the row for value and lets the main looper lay it out. It then clicks
     * the visible child whose tag equals value. A row exists as a child only once it is scrolled
     * into view, so the idle must come before the search. Fails when no child carries that tag.
     */
    private static void tapItem(WearableListView list, int value) {
        list.scrollToPosition(((WheelAdapter) list.getAdapter()).getPositionForValue(value));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Compares by value, and a null tag gives false, so untagged children are skipped.
            if (Integer.valueOf(value).equals(item.getTag())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + value);
    }

    @Test
    public void picksTimeAndWindowAndSchedulesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume; the extra idle lets posted work settle before the
        // adapter is checked.
        SetTimeActivity activity = Robolectric.buildActivity(SetTimeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.timeList.getAdapter() instanceof ClickableWheelAdapter);

        // 6 * 60 + 30 is 390 minutes since midnight, 06:30. After this tap the same list holds a
        // plain WheelAdapter for the window length, whose value 20 is minutes.
        tapItem(activity.timeList, 6 * 60 + 30);
        assertTrue(activity.timeList.getAdapter() instanceof WheelAdapter);
        assertTrue(!(activity.timeList.getAdapter() instanceof ClickableWheelAdapter));
        tapItem(activity.timeList, 20);

        // getNextStartedActivity takes the oldest start not yet taken, which here is the first one
        // since the test began.
        Intent confirmation = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(app.getString(R.string.alarm_set), confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));

        // The alarms are polled rather than read once, since scheduling may finish later.
        // containsAll allows other alarms to be set as well.
        List<Long> expected = windowStartAndRing(6 * 60 + 30, 20);
        List<Long> scheduled = scheduledOnceSettled(app, expected);
        assertTrue(scheduled + " holds " + expected, scheduled.containsAll(expected));
    }

    /**
     * Computes the two times the screen should schedule: the next occurrence of the given minute
     * of the day, and that time less the window. For example, 390 and 20 at 07:00 give tomorrow
     * 06:30 and tomorrow 06:10; at 05:00 they give today's times.
     */
    private static List<Long> windowStartAndRing(int minutesSinceMidnight, int window) {
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(System.currentTimeMillis());
        ring.set(Calendar.HOUR_OF_DAY, minutesSinceMidnight / 60);
        ring.set(Calendar.MINUTE, minutesSinceMidnight % 60);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        // A ring time equal to now also moves to tomorrow, so the expected alarm always lies in
        // the future.
        if (ring.getTimeInMillis() <= System.currentTimeMillis()) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<Long> expected = new ArrayList<>();
        // 60000L keeps the product in long; 20 minutes is 1,200,000 ms.
        expected.add(ring.getTimeInMillis() - window * 60000L);
        expected.add(ring.getTimeInMillis());
        return expected;
    }

    /** The alarm times set, once they hold the expected ones or the scheduler had time to set them. */
    private static List<Long> scheduledOnceSettled(Application app, List<Long> expected) throws Exception {
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        List<Long> scheduled = new ArrayList<>();
        // Polls at most 80 times with 25 ms sleeps, about 2 s, and stops early once every expected
        // time is present. With an empty expected list, containsAll is true, but the isEmpty check
        // keeps polling until something appears. An empty result therefore means nothing was set
        // in the whole 2 s.
        for (int i = 0; i < 80 && (scheduled.isEmpty() || !scheduled.containsAll(expected)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            // Rebuilt from scratch each round, so alarms cancelled in the meantime drop out.
            scheduled.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
                scheduled.add(alarm.triggerAtTime);
            }
        }
        return scheduled;
    }

    /** The action of the next start of the engine service (other services, e.g. the complication's, skipped). */
    private static String nextEngineAction() {
        // Null when no matching start is left to take.
        Intent intent = TestSupport.nextStartedService(TimeAndSensorService.class);
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void bootRestoresActiveAlarmDeleteTakesItBackAndShowAlarmsAsksForTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the stored alarm directly: 06:30 with a 20-minute window, active.
        AlarmPreferences settings = AlarmPreferences.getInstance(app);
        settings.setMinutesSinceMidnight(6 * 60 + 30);
        settings.setWindowMinutes(20);
        settings.setAlarmActive(true);
        // The receiver is called directly as boot would call it. It must schedule exactly the two
        // alarms, hence assertEquals rather than containsAll.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<Long> expected = windowStartAndRing(6 * 60 + 30, 20);
        assertEquals(expected, scheduledOnceSettled(app, expected));

        // Starting the screen with the delete action must confirm with alarm_deleted and send the
        // engine the stop action.
        Robolectric.buildActivity(SetTimeActivity.class, new Intent("INTENT_ACTION_DELETE")).setup();
        assertEquals(app.getString(R.string.alarm_deleted),
                shadowOf(app).getNextStartedActivity().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        assertEquals(TimeAndSensorService.INTENT_ACTION_STOP, nextEngineAction());
        // A second boot after deletion must schedule nothing; the empty expected list makes the
        // poll wait its full time.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(scheduledOnceSettled(app, new ArrayList<>()).isEmpty());

        // The show-alarms action must finish the screen at once and hand off to the engine's
        // notification action.
        SetTimeActivity shown = Robolectric.buildActivity(SetTimeActivity.class,
                new Intent("android.intent.action.SHOW_ALARMS")).setup().get();
        assertTrue(shown.isFinishing());
        assertEquals(TimeAndSensorService.INTENT_ACTION_SHOW_NOTIFICATION, nextEngineAction());
    }
}
