/*
 * Read by WakeUpRunnable, which skips INACTIVE; the two call states tell the vibrator's phase.
 */
package ch.pete.wakeupwell.wear;

/**
 * States of TimeAndSensorService: no wake-up running, the window watching the accelerometer, and
 * the wake-up call with the vibrator on or off.
 */
enum WakeUpState {
    INACTIVE,
    WAKE_UP_WINDOW,
    WAKE_UP_CALL_VIBRATOR_ON,
    WAKE_UP_CALL_VIBRATOR_OFF
}
