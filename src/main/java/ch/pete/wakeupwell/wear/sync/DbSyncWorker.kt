package ch.pete.wakeupwell.wear.sync

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.pete.wakeupwell.wear.WearableApp
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import java.util.concurrent.TimeUnit
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import timber.log.Timber

/**
 * Pushes each pending wake-up to the Wearable data layer and marks it synced once the put is done.
 */
class DbSyncWorker(context: Context,
                 workerParameters: WorkerParameters)
    : Worker(context, workerParameters) {

    override fun doWork(): Result {

        val dataClient = Wearable.getDataClient(applicationContext)
        val dao = WearableApp.getWearComponent(applicationContext).getDbSyncDao()

        val wakeups = dao.getPending()
        for (wakeup in wakeups) {
            // The path holds the wake-up id, so each wake-up is its own data item. Putting the same
            // id again replaces the earlier one.
            val putDataMapRequest = PutDataMapRequest.create("/db_sync/${wakeup.rowId}")
            val dataMap = putDataMapRequest.dataMap
            wakeup.writeTo(dataMap)
            val putDataTask = dataClient.putDataItem(putDataMapRequest.asPutDataRequest())

            try {
                // Wait for the item to be sent before marking it as synced.
                Tasks.await(putDataTask, 1, TimeUnit.MINUTES)
                // Failed or timed-out wake-ups stay pending until a later run.
                dao.markSynced(wakeup)
            } catch (e: ExecutionException) {
                Timber.e(e)
            } catch (e: TimeoutException) {
                Timber.e(e)
            }
        }

        // Always success, so a later appended run is never cancelled by this one failing.
        return Result.success()
    }

    companion object {

        fun enqueueSync(context: Context) {
            val work = OneTimeWorkRequest.Builder(DbSyncWorker::class.java)
                    .build()
            WorkManager
                    .getInstance(context)
                    // Note that we use the work's name as a key here.
                    .beginUniqueWork("dbSync", ExistingWorkPolicy.APPEND, work)
                    .enqueue()
        }

    }

}
