/*
 * Background work that sends exception reports saved on the watch to a connected phone. enqueue
 * appends a one-time request to the unique "report" chain. doWork looks for a node with the mobile
 * capability and, if one is found, sends each file in the private "exceptions" directory as a
 * message on "/wear/wear_error". A file is deleted once its send completes or when it cannot be
 * read, while a failed send leaves it in place for a later run.
 */
package ch.pete.wakeupwell.wear.report

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import ch.pete.wakeupwell.AppUtils
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.WearHelper
import common.FileReader
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.ExecutionException

class ReportWorker(context: Context, workerParameters: WorkerParameters) :
        Worker(context, workerParameters) {
    override fun doWork(): Result {
        val node = WearHelper.findCapableNode(applicationContext, "com_example_wakeupwell_mobile")
        if (node != null) {
            sendReportFiles("exceptions", "/wear/wear_error", node)
        } else {
            Timber.w("No connected nodes, cannot send reports at the moment.")
        }
        // The result is success even when no phone was found, so WorkManager does not retry, and
        // the files wait for the next enqueue.
        return Result.success()
    }

    private fun sendReportFiles(subFolder: String, messagePath: String, node: Node) {
        val messageClient = Wearable.getMessageClient(applicationContext)
        var sentCount = 0
        // getDir creates the folder when it is missing, and a null from listFiles is treated as an
        // empty directory.
        val files = applicationContext.getDir(subFolder, Context.MODE_PRIVATE).listFiles() ?: arrayOf()
        for (file in files) {
            try {
                val payload = FileReader.read(file)
                if (DEBUG) {
                    val dataMap = DataMap.fromByteArray(payload)
                    val sb = StringBuilder()
                    for (key in dataMap.keySet()) {
                        sb.append(key)
                        sb.append(": ")
                        sb.append(dataMap.get<Any>(key))
                        sb.append(", ")
                    }
                    // Removes the trailing ", " after the last key. For an empty map the builder
                    // is empty and is left as it is.
                    if (sb.length > 1) {
                        sb.setLength(sb.length - 2)
                    }
                    Timber.d("Send \"$subFolder\" with $sb")
                }
                val sendTask = messageClient.sendMessage(node.id, messagePath, payload)
                try {
                    // Tasks.await blocks this worker thread until the send succeeds or fails.
                    // Worker.doWork runs off the main thread, so blocking here is allowed.
                    Tasks.await(sendTask)
                    // The file is deleted only after a successful send. A send failure is caught
                    // below, which keeps the file for a later run.
                    AppUtils.deleteFileReportingFailure(file)
                    sentCount++
                } catch (e: ExecutionException) {
                } catch (e: InterruptedException) {
                } catch (e: ApiException) {
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ExceptionLogger.report(e)
                // A file that cannot be read is reported and then deleted, so it is not tried
                // again on every run.
                AppUtils.deleteFileReportingFailure(file)
            }
        }
        if (DEBUG) {
            Timber.d("%s/%s exceptions sent to mobile", sentCount.toString(), files.size)
        }
    }

    companion object {
        private const val DEBUG = false
        fun enqueue(context: Context) {
            // With APPEND, a new request runs after any pending request under the name "report",
            // so two runs never work through the same files at once.
            WorkManager.getInstance(context)
                    .beginUniqueWork("report", ExistingWorkPolicy.APPEND,
                            OneTimeWorkRequest.Builder(ReportWorker::class.java).build())
                    .enqueue()
        }
    }
}
