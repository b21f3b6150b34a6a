/*
 * Passes reported throwables to a single handler that can be replaced; while no handler is set,
 * report does nothing.
 */
package ch.pete.wakeupwell.library

@Suppress("unused")
object ExceptionLogger {

    private var handler: ((Throwable) -> Unit)? = null

    @JvmStatic
    fun report(e: Throwable) {
        handler?.invoke(e)
    }

    @JvmStatic
    fun setHandler(handler: ((Throwable) -> Unit)?) {
        this.handler = handler
    }
}
