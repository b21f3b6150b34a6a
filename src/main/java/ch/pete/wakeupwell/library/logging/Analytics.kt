package ch.pete.wakeupwell.library.logging

import ch.pete.wakeupwell.library.GA_Categories

/** Static analytics wrapper forwarding events to a configurable tracking handler.  */
object Analytics {

    /**
     * Null until setTrackingHandler is called; until then every event is dropped without notice.
     */
    private var trackingHandler: ((GA_Categories, String, String?, Long?) -> Unit)? = null

    @JvmStatic
    fun logNumericEvent(category: GA_Categories, action: String, value: Long) {
        // Numeric events always carry the fixed label "value".
        logEventWithLabel(category, action, "value", value)
    }

    @JvmStatic
    fun logTextEvent(category: GA_Categories, action: String, label: String?) {
        dispatch(category, action, label, null)
    }

    @JvmStatic
    fun logEventWithLabel(category: GA_Categories, action: String, label: String?, value: Long) {
        dispatch(category, action, label, value)
    }

    /** A screen view: the screen's name as the label of a UI "screen" event. */
    @JvmStatic
    fun logScreen(screenName: String) {
        logTextEvent(GA_Categories.UI, "screen", screenName)
    }

    private fun dispatch(category: GA_Categories, action: String, label: String?, value: Long?) {
        trackingHandler?.invoke(category, action, label, value)
    }

    @JvmStatic
    fun setTrackingHandler(handler: ((GA_Categories, String, String?, Long?) -> Unit)?) {
        trackingHandler = handler
    }
}
