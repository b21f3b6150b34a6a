/*
 * Shows the settings header list from a preference XML and handles clicks on two headers itself.
 * The promo code header opens a redeem link in an external viewer, and the donation header starts
 * a consumable purchase through a PurchaseViewModel. The view model comes from the service
 * locator's factory in onCreate, before any header click can reach onPreferenceTreeClick. Every
 * other header gets the default handling.
 */
package ch.pete.wakeupwell.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ch.pete.wakeupwell.R
import locator.ServiceLocator
import viewmodel.PurchaseViewModel

class SettingsHeadersFragment : PreferenceFragmentCompat() {

    /**
     * Set in onCreate and read only when the donation header is clicked.
     */
    private lateinit var viewModel: PurchaseViewModel

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_headers, rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        val key = preference?.key

        // Keys are compared against string resources, so a null preference or key matches neither
        // branch and falls through to super.
        when (key) {
            getString(R.string.pref_header_promo_code_key) -> {
                try {
                    val uri = Uri.parse("https://play.google.com/redeem?code=")
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (ignored: ActivityNotFoundException) {
                    Toast.makeText(activity, R.string.play_store_app_not_found, Toast.LENGTH_LONG)
                            .show()
                }

                return true
            }
            getString(R.string.pref_header_donation_key) -> {
                // No callback is given, so the purchase outcome is not observed here.
                viewModel.purchase("donation", requireActivity(),
                        consumable = true, purchaseCallback = null)

                return true
            }
            else -> {
                return super.onPreferenceTreeClick(preference)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        val viewModelFactory = ServiceLocator.getInstance(activity).viewModelFactory()
        // Scoped to this fragment, so a recreated fragment gets its own PurchaseViewModel
        // instance.
        viewModel = ViewModelProvider(this@SettingsHeadersFragment, viewModelFactory).get(PurchaseViewModel::class.java)
    }
}
