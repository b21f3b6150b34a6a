/*
 * Time version of the selection list. TimeAdapter supplies the rows, the synced preference's
 * current value is marked as selected, and a tap stores the chosen value and finishes the
 * activity. onCreate gets the preference from the PREF_KEY_ARG argument. onCreateView builds the
 * adapter, scrolls to the current value and keeps the adapter in a field for onItemSelected.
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
import selection.TimeAdapter
import ch.pete.wakeupwell.wear.WearableApp
import common.BottomSpaceItemDecoration
import common.SpaceItemDecoration
import timber.log.Timber

class IntSelectionListTimeFragment : Fragment(), SelectionList.Listener {
    private var syncPreference: SyncablePreference? = null
    private var adapter: TimeAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = context as Context
        val component = WearableApp.getWearComponent(context)
        val preferenceSyncer = component.preferenceSyncer
        val arguments = arguments
        var isPreferenceAvailable = false
        if (arguments != null) {
            val key = arguments.getString(PREF_KEY_ARG)
            if (key != null) {
                syncPreference = preferenceSyncer.getPreference(key)
                isPreferenceAvailable = true
            }
        }
        // A missing key only shows an error toast and writes a log entry. The list still opens
        // with 0 selected, and later selections are not stored.
        if (!isPreferenceAvailable) {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
            Timber.e(IllegalArgumentException("syncable preference not an argument"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.system_settings_fragment, container, false)
        val recyclerView = view.findViewById<WearableRecyclerView>(R.id.settings_list)
        val context = inflater.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        // 0 is the fallback when no preference was found.
        var selectedValue = 0
        val preference = syncPreference
        if (preference != null) {
            selectedValue = preference.getValue()
        }
        val adapter = TimeAdapter(selectedValue, 30, context, this)
        recyclerView.adapter = adapter
        // getPositionOf turns the stored value into the row index to scroll to, so the current
        // choice is on screen when the list opens.
        recyclerView.scrollToPosition(adapter.getPositionOf(selectedValue))
        if (context.resources.getBoolean(R.bool.isRound)) {
            recyclerView.addItemDecoration(SpaceItemDecoration(
                    context.resources.getDimensionPixelSize(R.dimen.round_top_space_settings)))
            recyclerView.addItemDecoration(BottomSpaceItemDecoration(
                    context.resources.getDimensionPixelSize(R.dimen.round_bottom_space_settings)))
        }
        // The field is set only here, after the list is built. onItemSelected needs it to turn a
        // position back into a value.
        this.adapter = adapter
        return view
    }

    override fun onItemSelected(position: Int) {
        val value = adapter?.getValue(position)
        syncPreference?.setValue(value)
        activity?.finish()
    }

    companion object {
        /**
         * This is the same "pref_key" that the string-array fragment reads, so
         * SelectionListActivity can pass the same extras to either fragment.
         */
        private val PREF_KEY_ARG = "pref_key"
        fun newInstance(arguments: Bundle?): IntSelectionListTimeFragment {
            val fragment = IntSelectionListTimeFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
