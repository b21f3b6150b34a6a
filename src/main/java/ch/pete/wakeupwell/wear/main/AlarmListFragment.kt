/*
 * Shows the alarm list and serves as the view for AlarmListViewModel. onCreate fetches the view
 * model from the activity's scope, attaches this fragment and asks it to load alarms. The view
 * model then calls back into showAlarms, openAlarm, openNewAlarm and confirmDelete. onCreateView
 * builds the RecyclerView and its adapter, whose click, switch and long-click events go straight
 * back to the view model.
 */
package ch.pete.wakeupwell.wear.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import ch.pete.wakeupwell.wear.editalarm.ConfirmActivity
import ch.pete.wakeupwell.wear.editalarm.EditActivity
import common.DebugTools
import model.Alarm
import screens.AlarmListAdapter
import screens.AlarmListView
import screens.AlarmListViewModel

class AlarmListFragment : Fragment(), AlarmListView {
    private lateinit var viewModel: AlarmListViewModel
    private lateinit var loadingProgressView: View
    private lateinit var recyclerView: RecyclerView
    private var adapter: AlarmListAdapter? = null


    /**
     * Started through the activity, so the result goes to the activity rather than this fragment.
     * Request code 11 is shared with openAlarm.
     */
    override fun openNewAlarm() {
        val intent = Intent(activity, EditActivity::class.java)
        activity?.startActivityForResult(intent, 11)
    }

    /**
     * EditActivity receives the alarm's id under "ALARM_ID" rather than the whole alarm.
     */
    override fun openAlarm(alarm: Alarm) {
        val intent = Intent(activity, EditActivity::class.java)
        intent.putExtra("ALARM_ID", alarm.id)
        activity?.startActivityForResult(intent, 11)
    }

    /**
     * Swaps the progress view for the list. If the adapter has not been created yet, the list is
     * not applied.
     */
    override fun showAlarms(alarms: List<Alarm>) {
        this.loadingProgressView.visibility = View.GONE
        this.recyclerView.visibility = View.VISIBLE
        this.adapter?.submitList(alarms)
    }

    /**
     * Starts ConfirmActivity with the parcelled alarm and the DELETE flag set; no result is
     * requested.
     */
    override fun confirmDelete(alarm: Alarm) {
        val startIntent = Intent(context, ConfirmActivity::class.java)
        startIntent.putExtra("ALARM", alarm)
        startIntent.putExtra("DELETE", true)
        startActivity(startIntent)
    }


    companion object {
        private val TAG = AlarmListFragment::class.java.simpleName

        /**
         * MainActivity uses this tag as the fragment transaction tag, so an existing instance is
         * found instead of being added twice.
         */
        fun getTag(): String { return TAG }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity as FragmentActivity
        val wearComponent = WearableApp.getWearComponent(activity)
        val viewModelFactory = wearComponent.viewModelFactory()
        // Scoping to the activity shares one view model with anything else in that activity and
        // keeps it across recreation of this fragment.
        this.viewModel = ViewModelProvider(activity, viewModelFactory).get(AlarmListViewModel::class.java)
        this.viewModel.attachView(this)
        this.viewModel.loadAlarms()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_alarm_list, container, false)

        loadingProgressView = root.findViewById(R.id.loadingProgressView)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        this.recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // extra space below the list so the last item is not cut off on round screens
        val configuration = container?.resources?.configuration
        // Only round screens get the bottom padding dimension; square screens, or a null container
        // or configuration, get 0.
        val listBottomSpace =
            if (null != container && null != configuration && configuration.isScreenRound)
                container.context.resources.getDimensionPixelSize(R.dimen.round_bottom_space)
            else 0

        val adapter = AlarmListAdapter(listBottomSpace, object : AlarmListAdapter.Listener {
            override fun onAlarmClicked(alarm: Alarm) { viewModel.onAlarmClicked(alarm) }
            override fun onAlarmSwitched(alarm: Alarm) { viewModel.onAlarmSwitched(alarm) }
            override fun onAlarmLongClicked(alarm: Alarm) { viewModel.onAlarmLongClicked(alarm) }
        })
        this.adapter = adapter
        recyclerView.adapter = adapter

        val newLayout = root.findViewById<View>(R.id.new_layout)
        newLayout.setOnClickListener{ viewModel.onNewAlarmClicked() }
        if (WearableApp.isDebug()) {
            // Debug builds open a debug menu on long press. Returning false leaves the long-click
            // unconsumed.
            newLayout.setOnLongClickListener {
                DebugTools.showDebugMenu(activity as Activity)
                false
            }
        }
        return root
    }
}
