/*
 * Loops the snooze through TimeAndSensorService by reading its state field and calling its
 * onStartCommand directly.
 */
package ch.pete.wakeupwell.wear;

import android.content.Intent;

/**
 * Posted for the snooze time after the wake-up call starts vibrating: when it runs, the service
 * vibrates again (SNOOZE_ACTIVATE), which posts it once more. A stopped wake-up (INACTIVE) is left
 * alone.
 */
class WakeUpRunnable implements Runnable {

    private final TimeAndSensorService service;

    WakeUpRunnable(TimeAndSensorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A run still queued after the wake-up stopped thus does nothing.
        if (service.state == WakeUpState.INACTIVE) {
            return;
        }
        Intent intent = new Intent(service, TimeAndSensorService.class);
        intent.setAction(TimeAndSensorService.INTENT_ACTION_SNOOZE_ACTIVATE);
        // A direct call in the same process, with flags and startId 0, so the system plays no
        // part.
        service.onStartCommand(intent, 0, 0);
    }
}
