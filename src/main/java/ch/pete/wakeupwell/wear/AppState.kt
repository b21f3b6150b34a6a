/*
 * Keeps the state in a volatile field, so a state set on one thread is seen by readers on any
 * other; it starts as IDLE.
 */
package ch.pete.wakeupwell.wear

/**
 * The app's current state; the main screen forwards to the wake-up screen in WAKEUP.
 */
class AppState {
    enum class State { IDLE, WINDOW, WAKEUP }

    @Volatile
    private var state = State.IDLE

    fun currentState(): State = state

    /**
     * Set by TimeAndSensorService: WINDOW while the wake-up window runs, WAKEUP while a wake-up
     * call runs, IDLE when it has ended.
     */
    fun setState(state: State) {
        this.state = state
    }
}
