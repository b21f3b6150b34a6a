/*
 * Robolectric tests of the watch's wake-up engine, driven through TimeAndSensorService intents on
 * a paused main-looper clock. setUp leaves app and alarmManager for the helpers and adds an
 * accelerometer to the sensor manager. The tests move time with advance(), which fires the
 * auto-scheduled alarms. They stand in for the system with deliver(), feed sensor events to the
 * registered listeners, and then check vibration, notifications, scheduled trigger times, wake-up
 * rows and the complication. Each flow keeps a fixed order: store an alarm, wait until it is
 * scheduled, move the clock to its time, hand the started intents to the service, then act.
 */
package ch.pete.wakeupwell.wear;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.TestSupport;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.wear.complications.WawComplicationProviderService;
import ch.pete.wakeupwell.wear.wakeup.WakeupActivity;
import common.Utils;
import model.Alarm;

import static ch.pete.wakeupwell.TestSupport.offMain;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wake-up engine from the watch's start: an alarm stored is scheduled, its window watches the
 * accelerometer, a movement wakes up with vibration and the wake-up screen, snooze repeats, stop
 * stores the wake-up; the reminder, the boot reschedule and the complication.
 */
@RunWith(WatchTestRunner.class)
// instrumented, so that their System.currentTimeMillis() follows the test clock as the alarms do
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi", instrumentedPackages = {"ch.pete.wakeupwell.wear", "alarm"})
public class EngineTest {

    private Application app;
    // Read by scheduledTimes() through its shadow, and used directly to cancel the wake-up alarm
    // before the reschedule checks.
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        // With auto-schedule on, an alarm set on the shadow AlarmManager fires when the main
        // looper's clock passes its trigger time. This lets advance() reach the receivers without
        // any other step.
        ShadowAlarmManager.setAutoSchedule(true);
        app = RuntimeEnvironment.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        // Without this sensor, getDefaultSensor(TYPE_ACCELEROMETER) returns null and the service
        // has nothing to listen to during a window.
        shadowOf(app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The app's System.currentTimeMillis() (instrumented): the test clock. */
    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private static void advance(long millis) {
        // idleFor moves SystemClock forward and runs every main-looper task due in that span,
        // including the alarms set through auto-schedule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Alarm storeAlarm(int minutesSinceMidnight, int window) {
        Alarm alarm = new Alarm();
        alarm.setTime(minutesSinceMidnight);
        alarm.setWakeupWindow(window);
        alarm.setActive(true);
        // The insert goes through offMain so it runs off the main thread. The returned row id is
        // stored as the alarm's id.
        alarm.setId(offMain(() -> WearableApp.getWearComponent(app).database().alarmDao().insert(alarm)));
        return alarm;
    }

    /** The next time of day minutesSinceMidnight after now. */
    private static long nextRing(int minutesSinceMidnight) {
        // Calendar.getInstance uses the default time zone, so the result is a local time of day on
        // the test clock.
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(now());
        ring.set(Calendar.HOUR_OF_DAY, minutesSinceMidnight / 60);
        ring.set(Calendar.MINUTE, minutesSinceMidnight % 60);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. For example, with now at 08:10 and 30 minutes,
        // 00:30 today is earlier, so the result is 00:30 tomorrow.
        if (ring.getTimeInMillis() <= now()) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ring.getTimeInMillis();
    }

    private List<Long> scheduledTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Only the trigger times are kept, so the tests compare exact milliseconds against
            // nextRing results.
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" rather than throwing, so
            // notifications without EXTRA_TEXT are kept in the list.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Plays the system: the service gets the intents started for it. */
    private ServiceController<TimeAndSensorService> deliver(ServiceController<TimeAndSensorService> service) {
        Intent intent;
        // Drains every intent started for the service. The first one builds and creates a service
        // with start id 1 when none is given; later ones go to the same instance with start id 2.
        // The result is null if null was passed and no intent was waiting.
        while ((intent = TestSupport.nextStartedService(TimeAndSensorService.class)) != null) {
            service = service == null
                    ? Robolectric.buildService(TimeAndSensorService.class, intent).create().startCommand(0, 1)
                    : service.withIntent(intent).startCommand(0, 2);
        }
        return service;
    }

    private Intent nextWakeupScreen() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Activities other than the wake-up screen are taken off the queue and dropped; the
            // result is null once the queue is empty.
            if (WakeupActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void wakeUpCallIsIgnoredWhileChargingWhenSoSet() {
        // commit() writes at once, so the service sees the setting when it handles the wake-up
        // intent below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_boolean_no_wake_up_call_when_charging), true).commit();
        // The sticky broadcast stays registered, so the engine finds the charging status when it
        // reads the battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        Robolectric.buildService(TimeAndSensorService.class,
                new Intent(TimeAndSensorService.INTENT_ACTION_WAKE_UP)).create().startCommand(0, 1);

        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(app.getString(R.string.wake_up_call_ignored_because_or_charging),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void higherSensitivityWakesUpOnASmallerMovement() {
        // The first START_WINDOW starts the window with the default sensitivity. A second start
        // with start id 2 then picks up the sensitivity written in between.
        ServiceController<TimeAndSensorService> service = Robolectric.buildService(TimeAndSensorService.class,
                new Intent(TimeAndSensorService.INTENT_ACTION_START_WINDOW)).create().startCommand(0, 1);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Normal: a change of 1.6 is no movement
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{1.6f, 0f, 9.8f}).build());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // High: the same change wakes up
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.key_int_sensitivity), 4).commit();
        service.withIntent(new Intent(TimeAndSensorService.INTENT_ACTION_START_WINDOW)).startCommand(0, 2);
        // Only one event follows the restart. It differs by 1.6 on x from the last reading, the
        // same change that was not enough before.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // the card asked for now is the wake-up call's
        service.withIntent(new Intent(TimeAndSensorService.INTENT_ACTION_SHOW_NOTIFICATION)).startCommand(0, 3);
        assertTrue(notificationTexts().contains(app.getString(R.string.wake_up_call)));
    }

    @Test
    public void unansweredWakeUpCallStopsByItselfUnlessSnoozed() throws Throwable {
        // With the data layer unusable, a recorded wake-up stays in the table, so wakeups() can
        // count it.
        TestSupport.withUnusableDataLayer(() -> {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(app.getString(R.string.key_boolean_stop_alarm_when_not_snoozed), true)
                    .putInt(app.getString(R.string.key_int_stop_alarm_when_not_snoozed_minutes), 5).commit();

            // unanswered: after 5 minutes the engine stops and records the wake-up
            ServiceController<TimeAndSensorService> unanswered = Robolectric.buildService(TimeAndSensorService.class,
                    new Intent(TimeAndSensorService.INTENT_ACTION_WAKE_UP)).create().startCommand(0, 1);
            // One millisecond short of the 5 minutes (299999 ms) the service is still running; the
            // last millisecond makes it stop itself.
            advance(5 * 60000L - 1);
            assertFalse(shadowOf(unanswered.get()).isStoppedBySelf());
            advance(1);
            assertTrue(shadowOf(unanswered.get()).isStoppedBySelf());
            // waitFor polls until the stored row appears, so recording may finish after stopSelf.
            waitFor(() -> wakeups().size() == 1);
            // A fresh service is built below, so this one is destroyed first to keep its state out
            // of the snoozed case.
            unanswered.destroy();

            // snoozed: it goes on
            ServiceController<TimeAndSensorService> snoozed = Robolectric.buildService(TimeAndSensorService.class,
                    new Intent(TimeAndSensorService.INTENT_ACTION_WAKE_UP)).create().startCommand(0, 1);
            // A snooze during the wake-up call keeps the service past the same 5 minutes, and no
            // second row is added.
            snoozed.withIntent(new Intent(TimeAndSensorService.INTENT_ACTION_SNOOZE_DEACTIVATE)).startCommand(0, 2);
            advance(5 * 60000L);
            assertFalse(shadowOf(snoozed.get()).isStoppedBySelf());
            assertEquals(1, wakeups().size());
        });
    }

    @Test
    public void reminderEndingWhileTheWindowRunsKeepsTheWindowCard() {
        Robolectric.buildService(TimeAndSensorService.class,
                new Intent(TimeAndSensorService.INTENT_ACTION_START_WINDOW)).create().startCommand(0, 1);

        // blockingAwait waits until the reminder has been removed, so the assertion sees the cards
        // that are left afterwards.
        WearableApp.getWearComponent(app).getReminderComponent().getRemoveReminder().blockingAwait();

        assertTrue(notificationTexts().contains(app.getString(R.string.window_running)));
    }

    @Test
    public void storedAlarmWakesUpOnMovementSnoozesAndIsRecordedWhenStopped() throws Throwable {
        // Without a usable data layer the stored wake-up stays in the table (DbSyncWorker would send
        // it to the phone and then delete it).
        TestSupport.withUnusableDataLayer(this::wakeUpSnoozeAndStop);
    }

    private void wakeUpSnoozeAndStop() throws Exception {
        // 30 minutes is 00:30. The 20-minute window then starts 1,200,000 ms earlier, at 00:10 of
        // the same day.
        long ring = nextRing(30);
        storeAlarm(30, 20);

        // the window start and the wake-up are scheduled
        waitFor(() -> scheduledTimes().contains(ring) && scheduledTimes().contains(ring - 20 * 60000L));

        // the clock reaches the window start: the service watches the accelerometer
        advance(ring - 20 * 60000L - now());
        ServiceController<TimeAndSensorService> service = deliver(null);
        assertNotNull(service);
        assertTrue(notificationTexts().contains(app.getString(R.string.window_running)));
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // The service object itself is the registered SensorEventListener.
        assertTrue(shadowOf(sensorManager).hasListener(service.get()));

        // a change of more than 2 on an axis wakes up: vibration and the wake-up screen
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        // A change of 2.5 on x: this value is stored as the trigger value and read back as 2500
        // below.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{2.5f, 0f, 9.8f}).build());
        // The clock does not move between the event and this call, so this is the wake-up time the
        // engine stores.
        long wakeupTime = now();
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(AppState.State.WAKEUP,
                WearableApp.getWearComponent(app).alarmService().appState().currentState());
        Intent screenIntent = nextWakeupScreen();
        assertNotNull(screenIntent);

        // the wake-up screen opens on the clock, between snooze and stop
        ActivityController<WakeupActivity> screen = Robolectric.buildActivity(WakeupActivity.class, screenIntent).setup();
        // Idling runs the tasks the activity posted during setup, so the pager has its pages
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        WakeupActivity activity = screen.get();
        GridViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem().x);

        // after the snooze time it calls again
        app.getSystemService(Vibrator.class).cancel();
        // The default snooze time is read from resources as a string and parsed, because no snooze
        // preference is set here.
        int snoozeMinutes = Integer.parseInt(app.getString(R.string.default_int_snooze_time));
        advance(snoozeMinutes * 60000L);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertNotNull(nextWakeupScreen());

        // stop (the stop page's button): the wake-up call ends and the wake-up is stored
        View stopButton = null;
        // The pages are found by their text, not their position. The stop page is the one whose
        // text view shows the stop string, and its button is the one clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.text);
            if (text != null && app.getString(R.string.stop).contentEquals(text.getText())) {
                stopButton = pager.getChildAt(i).findViewById(R.id.button);
            }
        }
        assertNotNull(stopButton);
        stopButton.performClick();
        // The click starts the service with a stop intent; deliver hands it to the running
        // instance before destroying it.
        deliver(service);
        service.destroy();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(AppState.State.IDLE,
                WearableApp.getWearComponent(app).alarmService().appState().currentState());

        waitFor(() -> wakeups().size() == 1);
        long[] row = wakeups().get(0);
        // Alarm timestamp is the ring time and wake-up is the movement time. Stop comes at least
        // one snooze later, because the clock advanced by the snooze. The window is 20 minutes and
        // the trigger is 2.5 times 1000.
        assertEquals(ring, row[0]);
        assertEquals(wakeupTime, row[1]);
        assertTrue(row[2] >= wakeupTime + snoozeMinutes * 60000L);
        assertEquals(20, row[3]);
        assertEquals(2500, row[4]);
    }

    /** alarm, wake-up and stop times, window and trigger value (times 1000) of each stored wake-up */
    private List<long[]> wakeups() {
        List<long[]> rows = new ArrayList<>();
        // The query goes straight to the wakeup table through the database's open helper.
        // trigger_value is read as a float and rounded after multiplying by 1000, so 2.5 compares
        // as 2500.
        try (Cursor cursor = WearableApp.getWearComponent(app).database().getOpenHelper().getReadableDatabase()
                .query("SELECT alarm_timestamp, wakeup_timestamp, stop_timestamp, wakeup_window, trigger_value FROM wakeup")) {
            while (cursor.moveToNext()) {
                rows.add(new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3),
                        Math.round(cursor.getFloat(4) * 1000)});
            }
        }
        return rows;
    }

    @Test
    public void reminderComesAndGoesBootReschedulesAndComplicationShowsNextAlarm() throws Exception {
        // the complication: "off" while no alarm is set
        assertEquals(app.getString(R.string.off), complicationTexts()[0]);

        // 8 * 60 is 08:00, with a 30-minute window.
        long ring = nextRing(8 * 60);
        storeAlarm(8 * 60, 30);
        waitFor(() -> scheduledTimes().contains(ring));

        // the complication: the day and the time of the next alarm (it reckons from the
        // calendar's now)
        Calendar ringDay = Calendar.getInstance();
        // Calendar.getInstance here runs in the test class, which is not instrumented, so it
        // follows the system time. If that hour is 8 or later, the next 08:00 falls tomorrow.
        if (ringDay.get(Calendar.HOUR_OF_DAY) >= 8) {
            ringDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] texts = complicationTexts();
        assertEquals(WearHelper.getDayOfWeekName(ringDay.get(Calendar.DAY_OF_WEEK), app), texts[0]);
        assertEquals(Utils.formatTime(8 * 60), texts[1]);

        // the reminder at its time (settings: on, 07:00 for 30 minutes) and its removal
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_boolean_alarm_reminder), true)
                .putInt(app.getString(R.string.key_int_alarm_reminder_time), 7 * 60)
                .putInt(app.getString(R.string.key_int_alarm_reminder_duration), 30)
                .commit();
        // The scheduler is asked to reschedule after the settings change, so the 07:00 reminder is
        // set on the shadow AlarmManager.
        WearableApp.getWearComponent(app).getReminderScheduler().reschedule(app);
        long reminderAt = nextRing(7 * 60);
        // Advancing to the next 07:00 fires the reminder. Its card names the 08:00 alarm.
        advance(reminderAt - now());
        String reminder = app.getString(R.string.alarm_reminder_card, Utils.formatTime(8 * 60));
        waitFor(() -> notificationTexts().contains(reminder));
        // the shown reminder sets the next one, tomorrow, on another thread: let it finish before
        // the clock moves on, or it reckons from the later time and replaces today's removal
        Calendar tomorrow = Calendar.getInstance();
        // The day is added through Calendar from the reminder time, so tomorrow's trigger is the
        // same time of day.
        tomorrow.setTimeInMillis(reminderAt);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        waitFor(() -> scheduledTimes().contains(tomorrow.getTimeInMillis()));
        // 30 minutes is the reminder duration set above; the removal scheduled for then takes the
        // card away.
        advance(30 * 60000L);
        waitFor(() -> !notificationTexts().contains(reminder));

        // a boot or a time change reschedules: the alarm taken back is set again
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            // The PendingIntent matches the app's wake-up alarm by request code 2, receiver and
            // action. Cancelling it removes the 08:00 trigger, which the next line confirms.
            alarmManager.cancel(PendingIntent.getBroadcast(app, 2,
                    new Intent(app, TimeAndSensorReceiver.class).setAction(TimeAndSensorService.INTENT_ACTION_WAKE_UP),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            assertFalse(scheduledTimes().contains(ring));
            // Each action is tested on its own: the alarm is cancelled again before each
            // broadcast, and the receiver must set it back.
            app.sendBroadcast(new Intent(action));
            waitFor(() -> scheduledTimes().contains(ring));
        }
    }

    /** What the complication shows: {text, title}. */
    private String[] complicationTexts() throws Exception {
        String[] texts = new String[2];
        // The fake manager writes into the captured array: text first, then title, or null when
        // there is no title.
        ComplicationManager manager = new ComplicationManager() {
            @Override
            public void updateComplicationData(int complicationId, ComplicationData data) {
                // now() is passed as the reference time, so time-dependent text is formatted
                // against the test clock.
                texts[0] = data.getShortText().getText(app, now()).toString();
                texts[1] = data.getShortTitle() == null ? null
                        : data.getShortTitle().getText(app, now()).toString();
            }
        };
        WawComplicationProviderService service = Robolectric.buildService(WawComplicationProviderService.class).create().get();
        service.onComplicationUpdate(1, ComplicationData.TYPE_SHORT_TEXT, manager);
        // The update can arrive later than the call, so this waits for the text to be set.
        waitFor(() -> texts[0] != null);
        return texts;
    }
}
