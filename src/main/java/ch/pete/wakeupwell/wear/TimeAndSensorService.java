/*
 * Runs the alarm as a started service. Each command's action moves a small state machine, kept in
 * the state field, between inactive, the wake-up window, and a wake-up call with vibration on or
 * off. During the window the accelerometer is watched, and either a large enough change between
 * samples or the WAKE_UP action leads to wakeUp(), which begins a WakeupData record, drops the
 * sensors and starts snoozing. snooze() vibrates, queues a repeat on the shared handler when
 * snooze is enabled, and opens the wake-up screen. STOP stores the record and stops the service,
 * and onDestroy tears down the handler, vibrator, sensors and notifications.
 */
package ch.pete.wakeupwell.wear;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.Log;
import android.widget.Toast;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.wear.wakeup.WakeupActivity;
import io.reactivex.schedulers.Schedulers;
import util.ServiceExtras;

public class TimeAndSensorService extends Service implements SensorEventListener {

    public final static String INTENT_ACTION_REMINDER = "ch.pete.wakeupwell.INTENT_ACTION_REMINDER";
    public final static String INTENT_ACTION_REMINDER_REMOVE = "ch.pete.wakeupwell.INTENT_ACTION_REMINDER_REMOVE";

    final static String INTENT_ACTION_SHOW_NOTIFICATION = "ch.pete.wakeupwell.SHOW_NOTIFICATION";
    public final static String INTENT_ACTION_STOP = "ch.pete.wakeupwell.STOP";
    public final static String INTENT_ACTION_START_WINDOW = "ch.pete.wakeupwell.START_WINDOW";
    public final static String INTENT_ACTION_WAKE_UP = "ch.pete.wakeupwell.WAKE_UP";
    final static String INTENT_ACTION_SNOOZE_ACTIVATE = "ch.pete.wakeupwell.SNOOZE_ACTIVATE";
    public final static String INTENT_ACTION_SNOOZE_DEACTIVATE = "ch.pete.wakeupwell.SNOOZE_DEACTIVATE";
    final static String INTENT_ACTION_OPEN_ON_PHONE = "ch.pete.wakeupwell.OPEN_ON_PHONE";
    private final static String logTag = TimeAndSensorService.class.getSimpleName();
    /**
     * Holds the current phase: each action sets it before acting, and showNotification() picks the
     * card from it.
     */
    WakeUpState state = WakeUpState.INACTIVE;
    private VibrationController vibrator;
    private SensorManager sensorManager;
    private TimeAndSensorReceiver receiver;
    private Handler handler;

    /**
     * Posted by snooze() for the snooze delay, and removed by SNOOZE_DEACTIVATE and onDestroy().
     */
    private Runnable wakeUpRunnable = new WakeUpRunnable(this);
    /** Posted when a wake-up call starts with "stop when not snoozed" on: it does what STOP does. */
    private final Runnable stopRunnable = () -> onStartCommand(new Intent(INTENT_ACTION_STOP), 0, 0);

    /** The change on an axis that counts as movement: 6 / sensitivity, 2 at Normal (3). */
    private float movementThreshold;

    /**
     * Float.MAX_VALUE marks that no sample has been seen yet, so the first reading only sets the
     * baseline.
     */
    private float lastAccelX = Float.MAX_VALUE;
    private float lastAccelY;
    private float lastAccelZ;

    /** The change that woke up (null when the alarm time did), and the running wake-up's record. */
    private Float triggerValue;
    private WakeupData wakeup;

    public TimeAndSensorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, and that case skips
        // every action.
        if (intent != null) {
            Log.d(logTag, "onStartCommand(). intent: " + intent + ", action: " + intent.getAction() + ", flags: " + flags + ", startId: " + startId);
            if (intent.getBooleanExtra(ServiceExtras.FOREGROUND, false)) {
                // Started with startForegroundService: it must show its card as a foreground service.
                startForeground(CardNotifier.NOTIFICATION_ID, CardNotifier.getInstance(this).getCard());
            }
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(INTENT_ACTION_REMINDER)) {
                    CardNotifier.getInstance(this).showReminder();
                } else if (action.equals(INTENT_ACTION_REMINDER_REMOVE)) {
                    // The card is removed only when no wake-up is running and no alarm is pending,
                    // so a reminder removal cannot hide an active card.
                    if (state == WakeUpState.INACTIVE && !AlarmPreferences.getInstance(this).isAlarmActive()) {
                        CardNotifier.getInstance(this).removeCard();
                    }
                } else if (action.equals(INTENT_ACTION_START_WINDOW)) { // Start monitoring sensors
                    // The state is set before the window starts, so a SHOW_NOTIFICATION during the
                    // window shows the window card.
                    state = WakeUpState.WAKE_UP_WINDOW;
                    startWakeUpWindow();
                } else if (action.equals(INTENT_ACTION_WAKE_UP)) {
                    state = WakeUpState.WAKE_UP_CALL_VIBRATOR_ON;
                    wakeUp();
                } else if (action.equals(INTENT_ACTION_SNOOZE_ACTIVATE)) {
                    state = WakeUpState.WAKE_UP_CALL_VIBRATOR_ON;
                    // SNOOZE_ACTIVATE restarts vibration and the repeat without a new record or an
                    // auto-stop, unlike WAKE_UP.
                    snooze();
                } else if (action.equals(INTENT_ACTION_SNOOZE_DEACTIVATE)) {
                    state = WakeUpState.WAKE_UP_CALL_VIBRATOR_OFF;
                    // Cancelling both runnables stops further snooze repeats and the automatic
                    // stop, though the service itself keeps running.
                    handler.removeCallbacks(wakeUpRunnable);
                    handler.removeCallbacks(stopRunnable);

                    // Stop vibrations
                    vibrator.stop();

                } else if (action.equals(INTENT_ACTION_SHOW_NOTIFICATION)) {
                    showNotification(true);
                } else if (action.equals(INTENT_ACTION_STOP)) {
                    // The state goes back to inactive and the pending auto-stop is dropped before
                    // the record is stored. stopSelf() then leads to onDestroy(), which does the
                    // rest of the teardown.
                    state = WakeUpState.INACTIVE;
                    handler.removeCallbacks(stopRunnable);
                    recordWakeup();
                    stopSelf();
                } else if (action.equals(INTENT_ACTION_OPEN_ON_PHONE)) {
                    openOnPhone();
                } else {
                    // An unknown action is reported to the phone instead of thrown, and the wake
                    // lock is still released below.
                    ErrorReportService.reportError(new IllegalArgumentException("Wrong intent action " + action), this);
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            TimeAndSensorReceiver.completeWakefulIntent(intent);
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.v(logTag, "onCreate()");

        // The Handler is bound to the main looper here, so every posted runnable, including
        // stopRunnable's call into onStartCommand, runs on the main thread.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = new VibrationController(this);
        handler = new Handler();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v(logTag, "onDestroy()");

        // A null token clears every pending runnable and message, which covers both the snooze
        // repeats and the auto-stop.
        handler.removeCallbacksAndMessages(null);
        vibrator.release();
        vibrator = null;

        unregisterSensors();
        sensorManager = null;

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // After teardown the app state returns to idle, and if another alarm is already active its
        // card is shown again.
        AlarmScheduler.updateReminder(false, this);
        WearableApp.getWearComponent(this).alarmService().appState().setState(AppState.State.IDLE);

        if (AlarmPreferences.getInstance(this).isAlarmActive()) { // Restore info notification after the wake up call is cancelled
            CardNotifier.getInstance(this).showCard("" + getText(R.string.alarm_set));
        }

        super.onDestroy();
    }

    private void unregisterSensors() {
        Log.v(logTag, "unregisterSensors()");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    private boolean isCharging() {
        // Registering a null receiver only returns the sticky battery broadcast. A missing status
        // reads as -1 and counts as not charging.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private void startWakeUpWindow() {
        CardNotifier.getInstance(this).showCard("" + getText(R.string.window_running));
        WearableApp.getWearComponent(this).alarmService().appState().setState(AppState.State.WINDOW);

        // A higher sensitivity gives a smaller threshold: 3 gives 2, and 6 gives 1.
        movementThreshold = 6f / AlarmPreferences.getInstance(this).getSensitivity();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void wakeUp() {
        Log.v(logTag, "wakeUp");

        AlarmPreferences preferences = AlarmPreferences.getInstance(this);
        preferences.setAlarmActive(false);
        // Recorded when stopped; the next alarm is set now.
        wakeup = AlarmScheduler.beginWakeup(this, triggerValue);
        // Cleared so that a later wake-up from the WAKE_UP action is not credited with this
        // movement.
        triggerValue = null;

        CardNotifier.getInstance(this).removeCard(); // Remove card with alarm active

        // Sensors go off so that further movement cannot start wakeUp() again.
        unregisterSensors();

        // When ignoring while charging, only a toast appears: there is no vibration, snooze or
        // auto-stop, though the wake-up record has already begun.
        if (preferences.isIgnoreWhenCharging() && isCharging()) {
            Toast.makeText(this, R.string.wake_up_call_ignored_because_or_charging, Toast.LENGTH_LONG).show();
        } else {
            snooze();
            if (preferences.isStopWhenNotSnoozed()) {
                // Minutes become milliseconds in long arithmetic, e.g. 5 minutes gives 300000 ms,
                // after which stopRunnable acts as STOP.
                handler.postDelayed(stopRunnable, preferences.getStopWhenNotSnoozedMinutes() * 60000L);
            }
        }
    }

    private void openOnPhone() {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void snooze() {
        AlarmPreferences preferences = AlarmPreferences.getInstance(this);

        if (preferences.isSnoozeEnabled()) {
            // The repeat is queued before vibrating, e.g. 9 snooze minutes post wakeUpRunnable
            // after 540000 ms. With snooze disabled nothing repeats.
            handler.postDelayed(wakeUpRunnable, preferences.getSnoozeMinutes() * 1000 * 60);
        }

        vibrator.start();

        // The wake-up call runs: the main screen forwards to the wake-up screen, which opens now.
        WearableApp.getWearComponent(this).alarmService().appState().setState(AppState.State.WAKEUP);
        Intent screenIntent = new Intent(this, WakeupActivity.class);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(screenIntent);
    }

    /** Stores the finished wake-up (alarm, wake-up and stop times, window, trigger value). */
    private void recordWakeup() {
        // wakeup is null when no wake-up began, as with STOP during the window. The field is
        // cleared before the insert, so a repeated STOP cannot store the record twice.
        if (wakeup != null) {
            final WakeupData finished = wakeup;
            wakeup = null;
            finished.setStopTimestamp(System.currentTimeMillis());
            final Context context = getApplicationContext();
            // The insert runs on the io scheduler, off the main thread, and uses the application
            // context because stopSelf() follows right away.
            Schedulers.io().scheduleDirect(() ->
                    WearableApp.getWearComponent(context).database().stateDao().insert(finished));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (lastAccelX != Float.MAX_VALUE) { // A previous sample exists
                // Any axis changing by more than the threshold between consecutive samples counts as
                // movement. For example, at Normal (threshold 2), X going from 0.5 to 2.6 triggers wakeUp.
                if (event.values[0] < lastAccelX - movementThreshold || event.values[0] > lastAccelX + movementThreshold
                        || event.values[1] < lastAccelY - movementThreshold || event.values[1] > lastAccelY + movementThreshold
                        || event.values[2] < lastAccelZ - movementThreshold || event.values[2] > lastAccelZ + movementThreshold) {
                    Log.d(logTag, "acc: " + lastAccelX + "/" + lastAccelY + "/" + lastAccelZ + " -> " + event.values[0] + "/" + event.values[1] + "/" + event.values[2]);
                    // The trigger value is the largest single-axis change, e.g. 2.1 when only X
                    // moves from 0.5 to 2.6.
                    triggerValue = Math.max(Math.abs(event.values[0] - lastAccelX),
                            Math.max(Math.abs(event.values[1] - lastAccelY), Math.abs(event.values[2] - lastAccelZ)));
                    // The state becomes a vibrating call before wakeUp(), as the WAKE_UP action
                    // does.
                    state = WakeUpState.WAKE_UP_CALL_VIBRATOR_ON;
                    wakeUp();
                }
            }
            // The baseline always moves to the newest sample, so movement is judged between
            // consecutive readings and not against the first one.
            lastAccelX = event.values[0];
            lastAccelY = event.values[1];
            lastAccelZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.v(logTag, "onAccuracyChanged. Sensor: " + sensor + ", accuracy: " + accuracy);
    }

    private void showNotification(boolean toastWhenShown) {
        CardNotifier notifier = CardNotifier.getInstance(this);

        // The INACTIVE case shows a card only while an alarm is active, and toasts only when
        // showCard() reports the card as shown and card toasts are not disabled. The window case
        // toasts whenever it is asked to.
        switch (state) {
            case INACTIVE: {
                AlarmPreferences preferences = AlarmPreferences.getInstance(this);
                if (preferences.isAlarmActive()) {
                    boolean notificationWasShown = notifier.showCard("" + getText(R.string.alarm_set));
                    if (toastWhenShown && notificationWasShown && !preferences.isCardToastDisabled()) {
                        String toastMsg = String.format(getString(R.string.card_shown), getString(R.string.alarm_set));
                        Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case WAKE_UP_WINDOW: {
                notifier.showCard("" + getText(R.string.window_running));
                if (toastWhenShown) {
                    String toastMsg = String.format(getString(R.string.card_shown), getString(R.string.window_running));
                    Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case WAKE_UP_CALL_VIBRATOR_ON: {
                notifier.showWakeUpCard(null, true);
                break;
            }
            case WAKE_UP_CALL_VIBRATOR_OFF: {
                vibrator.showNotification(false);
                break;
            }
            default:
                Log.e(logTag, "Unknown WakeUpState " + state);
        }
    }
}
