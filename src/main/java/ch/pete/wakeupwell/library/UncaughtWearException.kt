/*
 * A WearException subtype whose constructors pass their arguments straight to the superclass.
 */
package ch.pete.wakeupwell.library

class UncaughtWearException: WearException {
    constructor(cause: Throwable) : super(cause)
    constructor(msg: String) : super(msg)
    constructor(msg: String, cause: Throwable) : super(msg, cause)
}
