/*
 * Shows a list built from string-array resources and writes the value of the tapped row into a
 * synced preference, then closes the host activity. onCreate finds the preference through the
 * preference syncer, using the "pref_key" argument. onCreateView loads the key array named by
 * "string_array_res_id" and, when one is given, the labels named by
 * "string_display_values_array_res_id". It then builds a StringArrayAdapter around the
 * preference's current value and scrolls to that row. A tap comes back through onItemSelected,
 * which asks the adapter for the value at that position.
 */
package ch.pete.wakeupwell.wear.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.sync.SyncablePreference
import selection.SelectionList
import selection.StringArrayAdapter
import ch.pete.wakeupwell.wear.WearableApp
import common.BottomSpaceItemDecoration
import common.SpaceItemDecoration
import timber.log.Timber

class IntSelectionListStringArrayFragment : Fragment(), SelectionList.Listener {
    private var syncPreference: SyncablePreference? = null
    private var adapter: StringArrayAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws when there is no context. onCreate runs after the fragment is attached,
        // so the context is set by this point.
        val context: Context = context as Context
        val component = WearableApp.getWearComponent(context)
        val preferenceSyncer = component.preferenceSyncer
        val arguments = arguments
        var isPreferenceAvailable = false
        if (arguments != null) {
            val key = arguments.getString("pref_key")
            if (key != null) {
                syncPreference = preferenceSyncer.getPreference(key)
                isPreferenceAvailable = true
            }
        }
        // Without a key the fragment still shows its list, with syncPreference null. The list then
        // marks 0 as selected, and taps store nothing.
        if (!isPreferenceAvailable) {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
            Timber.e(IllegalArgumentException("syncable preference not an argument"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.system_settings_fragment, container, false)
        val recyclerView = view.findViewById<WearableRecyclerView>(R.id.settings_list)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        var keyValues = arrayOf<String>()
        val arguments = arguments
        if (arguments != null) {
            // getInt returns 0 for a missing key, and getStringArray(0) throws
            // Resources.NotFoundException, so the caller must supply this id.
            keyValues = resources.getStringArray(arguments.getInt("string_array_res_id"))
        }
        var displayValues: Array<String>? = null
        // An id of 0 means no display array was given, so the adapter receives null for the
        // labels.
        if (arguments != null && arguments.getInt("string_display_values_array_res_id") != 0) {
            displayValues = resources.getStringArray(arguments.getInt("string_display_values_array_res_id"))
        }
        var selectedValue: Int
        val preference = syncPreference
        selectedValue = if (preference != null) {
            preference.getValue()
        } else {
            0
        }
        // The adapter gets the current value so it can find that value's row. selectedPosition
        // below is that row.
        adapter = StringArrayAdapter(keyValues, displayValues, selectedValue, inflater.context, this)
        recyclerView.adapter = adapter

        // This local copy of the nullable property lets Kotlin smart-cast it.
        val adapter = adapter
        if (adapter != null) {
            recyclerView.scrollToPosition(adapter.selectedPosition)
        }
        // On round screens, top and bottom spacing taken from the round_* dimensions is added
        // around the list.
        if (resources.getBoolean(R.bool.isRound)) {
            recyclerView.addItemDecoration(SpaceItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.round_top_space_settings)))
            recyclerView.addItemDecoration(BottomSpaceItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.round_bottom_space_settings)))
        }
        return view
    }

    override fun onItemSelected(position: Int) {
        val value = adapter?.getValue(position)
        // With no adapter or no preference, nothing is stored, but the activity still finishes.
        syncPreference?.setValue(value)
        activity?.finish()
    }

    companion object {
        /**
         * The bundle is used as it is and must contain pref_key and string_array_res_id.
         */
        fun newInstance(arguments: Bundle?): IntSelectionListStringArrayFragment {
            val fragment = IntSelectionListStringArrayFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
