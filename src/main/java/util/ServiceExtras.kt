package util

/**
 * Extras of the intents that start the wake-up service (ch.pete.wakeupwell.wear.TimeAndSensorService).
 */
object ServiceExtras {
    /** true when started with startForegroundService: the service then calls startForeground. */
    const val FOREGROUND = "foreground"
}
