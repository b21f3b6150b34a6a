/*
 * Holds one AppState for its whole lifetime and always returns that same instance.
 */
package ch.pete.wakeupwell.wear

/**
 * What the component's alarmService() gives: the app state.
 */
class AlarmService {
    private val appState = AppState()

    fun appState(): AppState = appState
}
