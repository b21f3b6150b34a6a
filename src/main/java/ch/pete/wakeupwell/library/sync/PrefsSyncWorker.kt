/*
 * Synchronizes every syncable preference with wearable data items under /settings, one item per
 * key, letting the newer timestamp win. doWork reads all existing items and deletes those whose
 * key has no preference. It pushes local values that are newer, adopts remote values that are
 * newer, and then writes an item for each local preference that had none. enqueue schedules this
 * as unique work named prefsSync, replacing any pending run.
 */
package ch.pete.wakeupwell.library.sync

import android.content.Context
import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.pete.wakeupwell.library.App
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.WearHelper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import java.util.concurrent.ExecutionException

/** Worker to synchronize preferences with the wearable. Synchronizes all syncable preferences no
 * matter what actually changed. Duplicate changes (enqueued meanwhile) will be filtered out by
 * timestamp comparisson.*/
class PrefsSyncWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    private lateinit var syncablePreferences: ContextSyncService

    /**
     * Tasks.await blocks, which is acceptable because a Worker runs doWork off the main thread.
     * The caught exceptions are reported and the worker still returns success, so WorkManager does
     * not retry.
     */
    override fun doWork(): ListenableWorker.Result {
        syncablePreferences =
            App.commonComponentFrom(applicationContext).syncStore
        try {
            val dataClient = Wearable.getDataClient(applicationContext)
            val uri = Uri.Builder().scheme("wear").path("/settings").build()
            // FILTER_PREFIX matches every item whose path starts with /settings, such as
            // /settings/<key>.
            val dataItemTask =
                dataClient.getDataItems(uri, DataClient.FILTER_PREFIX)
            val dataItems = Tasks.await(dataItemTask)
            if (dataItems.status.isSuccess) {
                // Starts with every local key. Each key settled by an existing item is removed, so
                // what remains after the loop are preferences that have no item yet.
                val preferencesToWrite = HashSet(syncablePreferences.preferences.keys)
                for (i in 0 until dataItems.count) {
                    val item = dataItems.get(i)
                    val itemUri = item.uri
                    val key = itemUri.lastPathSegment
                    val preference = key?.let { syncablePreferences.getPreference(it) }
                    // An item whose last path segment is missing or no longer names a syncable
                    // preference is deleted.
                    if (preference == null) {
                        dataClient.deleteDataItems(itemUri)
                    } else {
                        val data = DataMapItem.fromDataItem(item).dataMap
                        // Both sides store the same timestamp under "ts". With a remote ts of
                        // 1000, a local ts of 1000 needs nothing. A local ts of 2000 pushes the
                        // local value, and a local ts of 500 adopts the remote value.
                        if (preference.timestamp == data.getLong("ts", 0)) {
                            // up to date
                            preferencesToWrite.remove(key)
                        } else {
                            if (preference.timestamp > data.getLong("ts", 0)) {
                                // The old item is deleted and then rewritten at the same path with
                                // the local value and timestamp.
                                dataClient.deleteDataItems(itemUri)
                                val path = itemUri.path
                                if (path != null) {
                                    val dataMapRequest = PutDataMapRequest.create(path)
                                    val dataMap = dataMapRequest.dataMap
                                    preference.putToDataMap(dataMap)
                                    dataClient.putDataItem(dataMapRequest.asPutDataRequest())
                                    preferencesToWrite.remove(key)
                                }
                            } else {
                                // Copies the remote value and its timestamp into
                                // SharedPreferences, so the next run sees equal timestamps.
                                preference.readFromDataMap(data)
                                preferencesToWrite.remove(key)
                            }
                        }
                    }
                }
                // Creates items for preferences the wearable has never received. The path
                // /settings/<key> matches the lastPathSegment lookup above. A key whose preference
                // lookup returns null still gets an item with an empty map.
                for (key in preferencesToWrite) {
                    val preference = syncablePreferences.getPreference(key)
                    val uri = Uri.Builder().scheme("wear").path("/settings").appendPath(key).build()
                    val path = uri.path
                    if (path != null) {
                        val dataMapRequest = PutDataMapRequest.create(path)
                        if (preference != null) {
                            val dataMap = dataMapRequest.dataMap
                            preference.putToDataMap(dataMap)
                        }
                        dataClient.putDataItem(dataMapRequest.asPutDataRequest())
                    }
                }
            }
            // The DataItemBuffer returned by getDataItems has to be released once its items are no
            // longer read.
            dataItems.release()
            WearHelper.reportWearStatus(applicationContext)
        } catch (e: ExecutionException) {
            ExceptionLogger.report(e)
        } catch (e: InterruptedException) {
            ExceptionLogger.report(e)
        } catch (e: ApiException) {
            ExceptionLogger.report(e)
        }

        return ListenableWorker.Result.success()
    }

    companion object {
        /**
         * REPLACE cancels a queued or running prefsSync and starts this request instead, so bursts
         * of preference changes collapse into one run. Because each run syncs all keys, dropping
         * an earlier run loses nothing.
         */
        fun enqueue() {
            val workRequest =
                OneTimeWorkRequest.Builder(PrefsSyncWorker::class.java).build()
            val workBuilder =
                WorkManager.getInstance()
                    .beginUniqueWork(
                        "prefsSync",
                        ExistingWorkPolicy.REPLACE, workRequest
                    )
            workBuilder.enqueue()
        }
    }
}
