/*
 * Drives the Vibrator system service and mirrors its state on the wake-up card through
 * CardNotifier; start reads both times from AlarmPreferences on each call.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibrates the wake-up call in a rhythm: on for the vibrator on time, off for the off time
 * (milliseconds, settings key_int_vibrator_on_time / key_int_vibrator_off_time), until stopped.
 * The wake-up card follows whether it vibrates.
 */
class VibrationController {

    private final Context context;
    private Vibrator vibrator;

    VibrationController(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    void start() {
        AlarmPreferences preferences = AlarmPreferences.getInstance(context);
        // A first delay of 0 buzzes at once; on 500 and off 1000 give a 500 ms buzz and a 1000 ms
        // pause, repeated.
        long[] pattern = {0, preferences.getVibratorOnTime(), preferences.getVibratorOffTime()};
        // repeats from index 0 until cancelled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists from API 26; older systems take the raw pattern.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            vibrator.vibrate(pattern, 0);
        }
        showNotification(true);
    }

    void stop() {
        vibrator.cancel();
        showNotification(false);
    }

    void release() {
        vibrator.cancel();
        // After release, start and stop must not be called, as vibrator is null.
        vibrator = null;
    }

    void showNotification(boolean vibratorOn) {
        CardNotifier.getInstance(context).showWakeUpCard(null, vibratorOn);
    }
}
