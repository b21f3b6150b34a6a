/*
 * Entry activity of the watch app. If the alarm service reports the wake-up state, it hands over
 * to WakeupActivity and finishes. Otherwise it shows the alarm list fragment and wires the top
 * navigation drawer, whose selections switch between the alarm list and settings fragments in one
 * container by hiding and showing them. It also listens for local "EDIT_RESULT" broadcasts and
 * opens ConfirmActivity for the alarm they carry. On Android R and later it asks for overlay
 * permission when it is missing.
 */
package ch.pete.wakeupwell.wear.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.wear.widget.drawer.WearableNavigationDrawerView
import androidx.wear.widget.drawer.WearableNavigationDrawerView.OnItemSelectedListener
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.WearException
import ch.pete.wakeupwell.wear.AppState
import ch.pete.wakeupwell.wear.WearableApp
import ch.pete.wakeupwell.wear.editalarm.ConfirmActivity
import ch.pete.wakeupwell.wear.settings.SettingsFragment
import ch.pete.wakeupwell.wear.wakeup.WakeupActivity
import common.BaseActivity
import model.Alarm
import screens.NavigationAdapter
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.logging.Analytics

class MainActivity : BaseActivity() {

    private lateinit var navigationDrawer: WearableNavigationDrawerView
    /**
     * Registered in showAlarmList and unregistered in onDestroy.
     */
    private val alarmReceiver = EditResultReceiver()

    private fun showAlarmList() {
        val transaction = supportFragmentManager.beginTransaction()

        // A fragment found under the tag, for example one restored after recreation, is reused
        // instead of adding a duplicate.
        var alarmListFragment = supportFragmentManager.findFragmentByTag(AlarmListFragment.getTag())
        if (null == alarmListFragment) {
            alarmListFragment = AlarmListFragment()
            transaction.add(R.id.fragment_container, alarmListFragment, AlarmListFragment.getTag())
        }
        transaction.show(alarmListFragment)
        transaction.commit()

        navigationDrawer = findViewById(R.id.top_navigation_drawer)
        navigationDrawer.setAdapter(NavigationAdapter(this))
        navigationDrawer.addOnItemSelectedListener(navigationItemListener)

        val filter = IntentFilter("EDIT_RESULT")
        LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, filter)
    }

    /**
     * Positions come from NavigationAdapter. An unmatched position leaves fragment null, so no
     * transaction is committed.
     */
    private fun showPage(pos: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        var fragment: Fragment? = null
        val items = NavigationAdapter
        if (pos == items.alarmListPosition()) {
            fragment = supportFragmentManager.findFragmentByTag(AlarmListFragment.getTag())
            if (fragment == null) {
                fragment = AlarmListFragment()
                transaction.add(R.id.fragment_container, fragment, AlarmListFragment.getTag())
            }
        }
        else if (pos == items.settingsPosition()) {
            fragment = supportFragmentManager.findFragmentByTag(SettingsFragment.getLogTag())
            if (fragment == null) {
                fragment = SettingsFragment()
                transaction.add(R.id.fragment_container, fragment, SettingsFragment.getLogTag())
            }
        }

        if (fragment != null) {
            // Every other fragment in the container is hidden rather than removed, so only one
            // shows and the hidden ones keep their state.
            for (oldFragment in supportFragmentManager.fragments)
                if (oldFragment.id == R.id.fragment_container && fragment != oldFragment)
                    transaction.hide(oldFragment)

            transaction.show(fragment)
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val wearComponent = WearableApp.getWearComponent(this)
        val alarmService = wearComponent.alarmService()
        val state = alarmService.appState().currentState()
        // During a wake-up the alarm screen replaces this activity: NEW_TASK starts it and finish
        // closes this one, without setting any content.
        if (state == AppState.State.WAKEUP) {
            val startIntent = Intent(this, WakeupActivity::class.java)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(startIntent)
            finish()
        }
        else {
            setContentView(R.layout.activity_main)
            showAlarmList()
        }

        // canDrawOverlays reports whether this app may draw over other apps; the dialog appears
        // only when it may not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Settings.canDrawOverlays(this))
            OverlayPermissionDialog().show(supportFragmentManager, "OverlayPermissionDialogFragment")
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Returns the drawer selection to its first item whenever the activity receives a new
        // intent.
        navigationDrawer.setCurrentItem(0, false)
    }

    override fun onResume() {
        super.onResume()
        // Logs the alarm list screen name on every resume, whichever page is showing.
        Analytics.logScreen(AlarmListFragment::class.java.simpleName)
    }

    /**
     * Property initialisers run during construction, so this listener exists before onCreate
     * reaches showAlarmList.
     */
    private val navigationItemListener = OnItemSelectedListener { pos -> showPage(pos) }

    private inner class EditResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent, or an activity that is finishing or destroyed, is reported and
            // ignored instead of starting a new screen.
            if (intent == null || isFinishing || isDestroyed) {
                ExceptionLogger.report(WearException("intent $intent or activity finished"))
                return
            }

            // Only a broadcast carrying an "ALARM" parcel leads to ConfirmActivity; otherwise
            // nothing happens.
            val alarm = intent.getParcelableExtra<Alarm>("ALARM")
            if (alarm != null) {
                val startIntent = Intent(this@MainActivity, ConfirmActivity::class.java)
                startIntent.putExtra("ALARM", alarm)
                startActivity(startIntent)
            }
        }
    }
}
