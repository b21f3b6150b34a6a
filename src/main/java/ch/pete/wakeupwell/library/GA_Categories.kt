/*
 * Names the analytics event categories; toString returns the lower-case name that logGaEvent uses
 * as the Firebase event name.
 */
package ch.pete.wakeupwell.library

@Suppress("unused")
enum class GA_Categories(private val mName: String) {
    UI("ui"),
    MAIN_INTENT("main_intent"),
    PREFERENCES("preference"),
    SERVICE("service"),
    SERVICE_INTENT("service_intent"),
    PURCHASE("purchase"),
    WEAR_DATA_LISTENER("wear_data_listener");

    override fun toString() = mName
}
