/*
 * Builds and holds the watch app's shared objects: the Room database, AlarmService, the view-model
 * factory, the schedule and reminder components, the reminder scheduler and the lazily made
 * Preferences. Kotlin runs property initializers and init blocks in declaration order, so
 * scheduleComponent and reminderComponent need database and alarmService declared above them, and
 * the init block at the end sees every property built.
 */
package ch.pete.wakeupwell.wear.di

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.InvalidationTracker
import androidx.room.Room
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.App
import ch.pete.wakeupwell.library.sync.ContextSyncService
import alarm.ReminderScheduler
import ch.pete.wakeupwell.wear.AlarmService
import ch.pete.wakeupwell.wear.ReminderComponent
import ch.pete.wakeupwell.wear.ScheduleComponent
import ch.pete.wakeupwell.wear.db.WearDatabase
import ch.pete.wakeupwell.wear.report.ReportReceiver
import ch.pete.wakeupwell.wear.sync.DbSyncDao
import ch.pete.wakeupwell.wear.sync.DbSyncWorker
import preferences.Preferences
import purchase.PurchaseViewModel
import screens.AlarmListViewModel
import y1.EditViewModel

/**
 * The watch app's component, built once in WearableApp.onCreate and reached through
 * WearableApp.getWearComponent(context).
 */
class WearComponent(private val context: Context) {

    // Built here: scheduleComponent and init below use it at construction anyway.
    private val database: WearDatabase =
        Room.databaseBuilder(context, WearDatabase::class.java, "wear.db").build()

    private val alarmService = AlarmService()

    private val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            AlarmListViewModel::class.java -> AlarmListViewModel(database.alarmDao())
            EditViewModel::class.java -> EditViewModel(context, database.alarmDao())
            PurchaseViewModel::class.java ->
                PurchaseViewModel(context, getPreferences().getToggle(R.string.key_boolean_premium))
            else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
        } as T
    }

    /** WearDatabase: alarmDao(), stateDao() and nextAlarmPublisher(). */
    fun database(): WearDatabase = database

    fun viewModelFactory(): ViewModelProvider.Factory = viewModelFactory

    fun alarmService(): AlarmService = alarmService

    /** Sets the alarms again when the alarms table changes, and on rescheduleAll. */
    val scheduleComponent = ScheduleComponent(context, database.alarmDao())

    val reminderComponent = ReminderComponent(context, alarmService.appState())

    private val reminderScheduler = ReminderScheduler()

    fun getReminderScheduler(): ReminderScheduler = reminderScheduler

    /** The syncable preferences: the library's ContextSyncService. */
    val preferenceSyncer: ContextSyncService
        get() = App.commonComponentFrom(context).syncStore

    /**
     * Kotlin's default lazy builds Preferences once, on the first getPreferences call, and
     * synchronizes that first build.
     */
    private val preferencesHolder by lazy { Preferences(context, preferenceSyncer) }

    fun getPreferences(): Preferences = preferencesHolder

    /**
     * A new DbSyncDao on each call, over the same database.
     */
    fun getDbSyncDao(): DbSyncDao = DbSyncDao(database)

    init {
        // Each wake-up recorded in the wakeup table is sent to the phone, and crash reports that
        // an earlier run saved are sent at start.
        database.invalidationTracker.addObserver(object : InvalidationTracker.Observer("wakeup") {
            // Fires on every invalidation of the wakeup table, so each write there enqueues a
            // sync.
            override fun onInvalidated(tables: MutableSet<String>) = DbSyncWorker.enqueueSync(context)
        })
        // An explicit intent, so only ReportReceiver gets it, once per component build.
        context.sendBroadcast(Intent(context, ReportReceiver::class.java))
    }
}
