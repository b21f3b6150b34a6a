/*
 * Dialog whose confirm button opens the system screen where the user can let this app draw over
 * other apps, then closes itself.
 */
package ch.pete.wakeupwell.wear.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import ch.pete.wakeupwell.R

class OverlayPermissionDialog : DialogFragment() {
    private fun requestOverlayPermission(view: View?) {
        val activity = activity
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity?.packageName)
        )
        startActivityForResult(intent, 1000)
        // The dialog is closed right after the settings screen is launched, so it is not still
        // showing when the user comes back.
        dialog?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_overlay_permission, container, false)
        // The lambda's view parameter hides the outer view, and requestOverlayPermission does not
        // use it.
        view.findViewById<View>(R.id.confirm_button).setOnClickListener { view: View -> requestOverlayPermission(view) }
        return view
    }
}
