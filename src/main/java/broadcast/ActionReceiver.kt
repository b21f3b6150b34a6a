/*
 * Subclasses call dispatch from onReceive: the action is subscribed on the io scheduler, errors go
 * to ExceptionLogger, and the broadcast is finished after success and failure alike.
 */
package broadcast

import android.content.BroadcastReceiver
import ch.pete.wakeupwell.library.ExceptionLogger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * A receiver whose work runs off the main thread: dispatch keeps the broadcast alive (goAsync)
 * until the given action has finished.
 */
abstract class ActionReceiver : BroadcastReceiver() {

    protected fun dispatch(action: Completable) {
        val pendingResult = goAsync()
        action.subscribeOn(Schedulers.io())
            .doFinally { pendingResult.finish() }
            .subscribe({}, { ExceptionLogger.report(it) })
    }
}
