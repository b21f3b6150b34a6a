/*
 * Unchecked exception base; the cause-only constructor uses the cause's toString as the message,
 * or null when the cause is null.
 */
package ch.pete.wakeupwell.library

open class WearException : RuntimeException {
    @Suppress("unused")
    constructor(detailMessage: String) : super(detailMessage)

    @Suppress("unused")
    constructor(message: String, cause: Throwable) : super(message, cause)

    @Suppress("unused")
    constructor(e: Throwable?) : super(e?.toString(), e)
}
