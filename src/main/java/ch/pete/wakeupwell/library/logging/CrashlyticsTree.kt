package ch.pete.wakeupwell.library.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/** Log tree reporting all entries above debug priority to Crashlytics.  */

class CrashlyticsTree : Timber.Tree() {

    /**
     * Verbose and debug entries are dropped; every other priority is recorded as a non-fatal
     * exception.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }
        // Without a throwable, an Exception built from the message is recorded so the entry still
        // appears.
        val exception = t ?: Exception(message)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("priority", priority)
        // An entry without a tag clears the key, so it does not carry an earlier entry's tag.
        crashlytics.setCustomKey("tag", tag ?: "")
        crashlytics.setCustomKey("message", message)
        crashlytics.recordException(exception)
    }
}
