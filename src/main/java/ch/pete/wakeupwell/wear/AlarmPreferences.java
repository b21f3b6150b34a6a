/*
 * Wraps the default SharedPreferences in typed getters and setters, with one instance per process
 * bound to the application context. Synced settings are read under resource keys with resource
 * defaults, while the older screen's alarm and the scheduler's record use fixed string keys.
 * AlarmScheduler writes the next alarm with setNextAlarm and reads it back in beginWakeup, so
 * those three values are always written together.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ch.pete.wakeupwell.R;

/**
 * The settings the wake-up engine reads, in the default SharedPreferences: the synced ones under
 * the library's keys (R.string.key_*), the older alarm screen's alarm and the scheduler's record of
 * the alarm it has set.
 */
class AlarmPreferences {

    /**
     * These keys are fixed strings rather than the library's resources; renaming one leaves the
     * values already stored under it unread.
     */
    private static final String KEY_MINUTES_SINCE_MIDNIGHT = "minutes_since_midnight";
    private static final String KEY_WINDOW_MINUTES = "window_minutes";
    private static final String KEY_ALARM_ACTIVE = "alarm_active";
    private static final String KEY_CARD_TOAST_DISABLED = "card_toast_disabled";
    private static final String KEY_NEXT_ALARM_TIMESTAMP = "next_alarm_timestamp";
    private static final String KEY_NEXT_ALARM_WINDOW = "next_alarm_window";
    private static final String KEY_NEXT_ALARM_ID = "next_alarm_id";
    private static final String KEY_LAST_ALARM_TIMESTAMP = "last_alarm_timestamp";

    /**
     * Replaced when a different application context asks; only the synchronized getInstance
     * touches it.
     */
    private static AlarmPreferences instance;

    /**
     * The application context, which getInstance compares by identity.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private AlarmPreferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static synchronized AlarmPreferences getInstance(Context context) {
        // one per application (a test starts a new one in the same process)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AlarmPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Int defaults are kept as string resources and parsed here, so a non-numeric default throws
     * NumberFormatException.
     */
    private int getInt(int keyId, int defaultValueId) {
        return preferences.getInt(context.getString(keyId), Integer.parseInt(context.getString(defaultValueId)));
    }

    /**
     * Boolean defaults come from bool resources.
     */
    private boolean getBoolean(int keyId, int defaultValueId) {
        return preferences.getBoolean(context.getString(keyId), context.getResources().getBoolean(defaultValueId));
    }

    // the older alarm screen's alarm (every day at the time, with the window before it)

    int getMinutesSinceMidnight() {
        // Defaults to 420 minutes, that is 7:00.
        return preferences.getInt(KEY_MINUTES_SINCE_MIDNIGHT, 7 * 60);
    }

    void setMinutesSinceMidnight(int minutesSinceMidnight) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putInt(KEY_MINUTES_SINCE_MIDNIGHT, minutesSinceMidnight).apply();
    }

    /** -1 while no window has been chosen. */
    int getWindowMinutes() {
        // AlarmScheduler.reschedule turns -1 into no window with Math.max(0, ...).
        return preferences.getInt(KEY_WINDOW_MINUTES, -1);
    }

    void setWindowMinutes(int windowMinutes) {
        preferences.edit().putInt(KEY_WINDOW_MINUTES, windowMinutes).apply();
    }

    boolean isAlarmActive() {
        // Off until set, so by default the older alarm takes no part in scheduling.
        return preferences.getBoolean(KEY_ALARM_ACTIVE, false);
    }

    void setAlarmActive(boolean active) {
        preferences.edit().putBoolean(KEY_ALARM_ACTIVE, active).apply();
    }

    // synced settings

    boolean isPurchased() {
        return getBoolean(R.string.key_boolean_premium, R.bool.default_boolean_premium);
    }

    boolean isIgnoreWhenCharging() {
        return getBoolean(R.string.key_boolean_no_wake_up_call_when_charging,
                R.bool.default_boolean_no_wake_up_call_when_charging);
    }

    /** Snooze minutes of 0 turn the repeat off. */
    boolean isSnoozeEnabled() {
        // A negative stored value also counts as off.
        return getSnoozeMinutes() > 0;
    }

    int getSnoozeMinutes() {
        return getInt(R.string.key_int_snooze_time, R.string.default_int_snooze_time);
    }

    /** minutes between the times offered */
    int getTimeResolution() {
        return getInt(R.string.key_int_time_resolution, R.string.default_int_time_resolution);
    }

    int getVibratorOnTime() {
        return getInt(R.string.key_int_vibrator_on_time, R.string.default_int_vibrator_on_time);
    }

    int getVibratorOffTime() {
        return getInt(R.string.key_int_vibrator_off_time, R.string.default_int_vibrator_off_time);
    }

    /** 1 (very low) to 5 (very high); 3 is normal. */
    int getSensitivity() {
        return getInt(R.string.key_int_sensitivity, R.string.default_int_sensitivity);
    }

    boolean isStopWhenNotSnoozed() {
        return getBoolean(R.string.key_boolean_stop_alarm_when_not_snoozed,
                R.bool.default_boolean_stop_alarm_when_not_snoozed);
    }

    int getStopWhenNotSnoozedMinutes() {
        return getInt(R.string.key_int_stop_alarm_when_not_snoozed_minutes,
                R.string.default_int_stop_alarm_when_not_snoozed_minutes);
    }

    boolean isCardToastDisabled() {
        return preferences.getBoolean(KEY_CARD_TOAST_DISABLED, false);
    }

    // what the scheduler has set: the next alarm (0 for none) and the last one that rang

    long getNextAlarmTimestamp() {
        // 0 means no alarm is set; AlarmScheduler checks for 0 before using the value.
        return preferences.getLong(KEY_NEXT_ALARM_TIMESTAMP, 0);
    }

    int getNextAlarmWindow() {
        // Minutes of window before the next alarm, 0 when there is none.
        return preferences.getInt(KEY_NEXT_ALARM_WINDOW, 0);
    }

    /** The id in the alarms table, 0 for the older screen's alarm. */
    long getNextAlarmId() {
        return preferences.getLong(KEY_NEXT_ALARM_ID, 0);
    }

    void setNextAlarm(long timestamp, int windowMinutes, long alarmId) {
        // One editor commits all three keys together, so a reader never sees one alarm's timestamp
        // paired with another alarm's id.
        preferences.edit()
                .putLong(KEY_NEXT_ALARM_TIMESTAMP, timestamp)
                .putInt(KEY_NEXT_ALARM_WINDOW, windowMinutes)
                .putLong(KEY_NEXT_ALARM_ID, alarmId)
                .apply();
    }

    long getLastAlarmTimestamp() {
        // 0 until the first alarm rings; reschedule adds 1000 ms, so a value of 0 never moves the
        // search past now.
        return preferences.getLong(KEY_LAST_ALARM_TIMESTAMP, 0);
    }

    void setLastAlarmTimestamp(long timestamp) {
        preferences.edit().putLong(KEY_LAST_ALARM_TIMESTAMP, timestamp).apply();
    }
}
