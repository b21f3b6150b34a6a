/*
 * Builds the About screen with the app name, the installed version name and the Firebase
 * installation ID. The ID arrives asynchronously and is filled in later. The version falls back to
 * "unknown" when the package lookup fails or the fragment has no activity. A long-press crash
 * trigger on the ID field is wired only when the constant flag is on.
 */
package ch.pete.wakeupwell.wear.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.ExceptionLogger
import timber.log.Timber

class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        var version: String? = null
        try {
            val activity = activity
            if (activity != null) {
                // versionName can itself be null, which also shows as "unknown".
                version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ExceptionLogger.report(e)
        }
        view.findViewById<TextView>(R.id.app_name).text = getString(R.string.app_name)
        view.findViewById<TextView>(R.id.version).text = version ?: "unknown"
        // The listener can fire after the user has left this screen, which is why
        // showInstallationId checks isAdded before it writes.
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task: Task<String?> ->
            showInstallationId(view, task)
        }
        if (CRASH_TEST_ENABLED) {
            view.findViewById<View>(R.id.device_id).setOnLongClickListener { v: View -> throwTestCrash(v) }
        }
        return view
    }

    private fun showInstallationId(view: View, task: Task<String?>) {
        if (task.isSuccessful) {
            // The write is skipped once the fragment is detached, because the callback can outlive
            // the screen.
            if (isAdded) {
                view.findViewById<TextView>(R.id.device_id).text = task.result
            }
        } else {
            Timber.e("Unable to get Installation ID for AboutFragment")
        }
    }

    private fun throwTestCrash(v: View): Boolean {
        // This throws on purpose. The Boolean return type only satisfies the long-click listener
        // signature.
        throw IllegalArgumentException("Test crash")
    }

    companion object {
        private const val CRASH_TEST_ENABLED = false
    }
}
