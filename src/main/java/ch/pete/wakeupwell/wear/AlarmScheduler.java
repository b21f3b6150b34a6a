/*
 * Picks the next alarm and programs AlarmManager for it: an exact alarm at the window's start when
 * there is a window, and an alarm-clock alarm at the wake-up time whose info opens MainActivity.
 * The choice, its window and its id are stored in AlarmPreferences, and beginWakeup later reads
 * them to decide whether a wake-up belongs to a scheduled alarm; it then records that alarm as the
 * last one rung and reschedules. Database reads run on the io scheduler because AlarmDao calls
 * block.
 */
package ch.pete.wakeupwell.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import ch.pete.wakeupwell.library.ExceptionLogger;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.wear.complications.WawComplicationProviderService;
import ch.pete.wakeupwell.wear.main.MainActivity;
import ch.pete.wakeupwell.wear.nextalarm.NextAlarm;
import io.reactivex.schedulers.Schedulers;
import model.Alarm;

/**
 * Sets the AlarmManager alarms of the next alarm to ring: the start of its wake-up window and its
 * wake-up, both delivered through TimeAndSensorReceiver to TimeAndSensorService. The next alarm is
 * the earliest of the active alarms in the alarms table and the older alarm screen's alarm
 * (AlarmPreferences), after the one that rang last.
 */
class AlarmScheduler {

    private static final String logTag = AlarmScheduler.class.getSimpleName();

    /**
     * The actions already keep these two PendingIntents apart; the codes also differ from
     * AlarmControl's 3, so the scheduled alarms and manual starts do not replace each other.
     */
    private static final int START_WINDOW_REQUEST_CODE = 1;
    private static final int WAKE_UP_REQUEST_CODE = 2;

    /** Reads the alarms table off the main thread, then sets the alarms. */
    static void scheduleAlarm(Context context) {
        // The background task holds the application context, never an activity.
        final Context appContext = context.getApplicationContext();
        Schedulers.io().scheduleDirect(() -> {
            try {
                reschedule(appContext, alarmsFromDatabase(appContext));
            } catch (RuntimeException e) {
                ExceptionLogger.report(e);
            }
        });
    }

    /** Takes back the set alarms and sets those of the alarms that are left. */
    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same request code, receiver and action as in reschedule, so these match the alarms that
        // were set and cancel them.
        alarmManager.cancel(pendingIntent(context, START_WINDOW_REQUEST_CODE, TimeAndSensorService.INTENT_ACTION_START_WINDOW));
        alarmManager.cancel(pendingIntent(context, WAKE_UP_REQUEST_CODE, TimeAndSensorService.INTENT_ACTION_WAKE_UP));
        // Clearing the record first means a wake-up arriving before rescheduling finishes is
        // recorded as unscheduled.
        AlarmPreferences.getInstance(context).setNextAlarm(0, 0, 0);
        scheduleAlarm(context);
    }

    /**
     * Sets the reminder's alarms (ReminderScheduler); with showIfDue, e.g. after a reboot, the
     * reminder card is shown at once when its time has come and not yet gone.
     */
    static void updateReminder(boolean showIfDue, Context context) {
        boolean due = WearableApp.getWearComponent(context).getReminderScheduler().reschedule(context);
        // The card is shown only when an alarm is set, since its text gives the next alarm's time.
        if (showIfDue && due && AlarmPreferences.getInstance(context).getNextAlarmTimestamp() > 0) {
            CardNotifier.getInstance(context).showReminder();
        }
    }

    private static List<Alarm> alarmsFromDatabase(Context context) {
        // blockingFirst waits for the table's current contents once, so this must not run on the
        // main thread.
        return WearableApp.getWearComponent(context).database().alarmDao().getAll().blockingFirst();
    }

    /** Sets the alarms of the next alarm among the given ones and the older screen's one. */
    static void reschedule(Context context, List<Alarm> alarms) {
        AlarmPreferences preferences = AlarmPreferences.getInstance(context);
        // The alarm that rang last is not set again, even when it rang early in its window.
        Calendar from = Calendar.getInstance();
        // E.g. last alarm 07:00 with now 06:40 gives from = 07:00:01; once now is past the last
        // alarm, now is used.
        from.setTimeInMillis(Math.max(System.currentTimeMillis(), preferences.getLastAlarmTimestamp() + 1000));

        long next = 0;
        int window = 0;
        long alarmId = 0;
        // A null result means the table contributes no alarm.
        NextAlarm nextAlarm = NextAlarm.Companion.next(alarms, from);
        if (nextAlarm != null) {
            next = nextAlarm.getTimestamp();
            window = nextAlarm.getAlarm().getWakeupWindow();
            alarmId = nextAlarm.getAlarm().getId();
        }
        if (preferences.isAlarmActive()) {
            // Only the time is set on this Alarm before NextAlarm.of computes its next occurrence
            // after from.
            Alarm everyDay = new Alarm();
            everyDay.setTime(preferences.getMinutesSinceMidnight());
            long time = NextAlarm.Companion.of(everyDay, from).getTimestamp();
            // On equal times the table's alarm is kept, since the older alarm wins only when
            // strictly earlier; its id 0 means beginWakeup never switches it off.
            if (next == 0 || time < next) {
                next = time;
                // A stored -1 (no window chosen) becomes 0.
                window = Math.max(0, preferences.getWindowMinutes());
                alarmId = 0;
            }
        }
        preferences.setNextAlarm(next, window, alarmId);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent startWindow = pendingIntent(context, START_WINDOW_REQUEST_CODE, TimeAndSensorService.INTENT_ACTION_START_WINDOW);
        PendingIntent wakeUp = pendingIntent(context, WAKE_UP_REQUEST_CODE, TimeAndSensorService.INTENT_ACTION_WAKE_UP);
        // With no alarm, both pending alarms are cancelled.
        if (next == 0) {
            Log.d(logTag, "no alarm set");
            alarmManager.cancel(startWindow);
            alarmManager.cancel(wakeUp);
        } else {
            Log.d(logTag, "alarm at " + next + ", window " + window);
            if (window > 0) {
                // E.g. next at 07:00 with a 30-minute window starts the window at 06:30.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next - window * 60000L, startWindow);
            } else {
                // Without this, a window start left over from an earlier alarm would still fire.
                alarmManager.cancel(startWindow);
            }
            Intent showIntent = new Intent(context, MainActivity.class);
            // setAlarmClock makes the system show this time as the next alarm; the info's
            // PendingIntent opens MainActivity when tapped, while wakeUp is what fires.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(next,
                            PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_IMMUTABLE)),
                    wakeUp);
        }
        // Runs in every case, so complications show the new next alarm or none.
        WawComplicationProviderService.Companion.requestUpdate(context);
    }

    /**
     * The wake-up call begins: returns its record (alarm time and window of the alarm that rang,
     * or now and no window when no alarm was due) and sets the next alarm. An alarm of the alarms
     * table without weekdays rings once and is switched off.
     */
    static WakeupData beginWakeup(Context context, Float triggerValue) {
        AlarmPreferences preferences = AlarmPreferences.getInstance(context);
        long now = System.currentTimeMillis();
        long alarmTimestamp = preferences.getNextAlarmTimestamp();
        int window = preferences.getNextAlarmWindow();

        WakeupData wakeup = new WakeupData();
        wakeup.setWakeupTimestamp(now);
        wakeup.setTriggerValue(triggerValue);
        // The wake-up counts for the scheduled alarm only from its window's start: an alarm at
        // 07:00 with 30 minutes matches any now from 06:30 on; earlier, or with no alarm set, it
        // is recorded at now with no window.
        if (alarmTimestamp > 0 && alarmTimestamp - window * 60000L <= now) {
            wakeup.setAlarmTimestamp(alarmTimestamp);
            wakeup.setWakeupWindow(window);
            // Written before the background reschedule, so that reschedule's from already skips
            // this alarm.
            preferences.setLastAlarmTimestamp(alarmTimestamp);
            final long alarmId = preferences.getNextAlarmId();
            final Context appContext = context.getApplicationContext();
            Schedulers.io().scheduleDirect(() -> {
                try {
                    // Id 0 is the older screen's alarm, which is never switched off here.
                    if (alarmId > 0) {
                        switchOffWhenOnce(appContext, alarmId);
                    }
                    // Runs after switchOffWhenOnce in the same task, so a one-time alarm just
                    // switched off is not picked again.
                    reschedule(appContext, alarmsFromDatabase(appContext));
                } catch (RuntimeException e) {
                    ExceptionLogger.report(e);
                }
            });
        } else {
            wakeup.setAlarmTimestamp(now);
        }
        return wakeup;
    }

    private static void switchOffWhenOnce(Context context, long alarmId) {
        alarm.AlarmDao alarmDao = WearableApp.getWearComponent(context).database().alarmDao();
        Alarm alarm = alarmDao.get(alarmId);
        // A row deleted in the meantime is left alone, and an alarm with any weekday repeats and
        // stays on.
        if (alarm != null && !hasAnyDay(alarm)) {
            alarm.setActive(false);
            alarmDao.update(alarm);
        }
    }

    private static boolean hasAnyDay(Alarm alarm) {
        return alarm.getMon() || alarm.getTue() || alarm.getWed() || alarm.getThu() || alarm.getFri()
                || alarm.getSat() || alarm.getSun();
    }

    /**
     * reschedule and cancelAlarm both build their PendingIntents here, so AlarmManager matches
     * them; FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and action.
     */
    private static PendingIntent pendingIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, TimeAndSensorReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
