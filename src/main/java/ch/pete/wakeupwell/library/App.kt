package ch.pete.wakeupwell.library

import android.app.Application
import android.content.Context
import ch.pete.wakeupwell.library.di.AppContextHolder
import ch.pete.wakeupwell.library.di.AppComponent
import ch.pete.wakeupwell.library.di.DaggerAppComponent
import ch.pete.wakeupwell.library.logging.CrashlyticsTree
import ch.pete.wakeupwell.library.sync.PreferenceSyncObserver
import androidx.work.Configuration
import androidx.work.WorkManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.util.concurrent.Executors

abstract class App : Application(), Configuration.Provider {

    private lateinit var commonComponent: AppComponent
    private var preferenceSyncObserver: PreferenceSyncObserver? = null

    override fun onCreate() {
        super.onCreate()
        // init logger
        Timber.plant(CrashlyticsTree())
        commonComponent = DaggerAppComponent.builder().setModule(AppContextHolder(this)).build()
        // PrefsSyncWorker.enqueue() uses WorkManager.getInstance(), which needs it initialized.
        WorkManager.getInstance(this)
        // The component must be built before preferenceSyncObserver is read from it.
        preferenceSyncObserver = commonComponent.preferenceSyncObserver
        preferenceSyncObserver?.observePreferences(this)
    }

    protected fun initAppEvents() {
        // Until this runs, appEventsLogger stays null, and logDeviceEvent reports that instead of
        // logging. The SDK's init provider does not run under every host, so initialise it here.
        FacebookSdk.sdkInitialize(this)
        appEventsLogger = AppEventsLogger.newLogger(this)
    }

    protected fun initCrashlytics(isDisabled: Boolean) {
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(!isDisabled)
            setUserId(WearHelper.getDeviceId())
        }
    }

    protected fun initHook() {}

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
            .setTaskExecutor(Executors.newSingleThreadExecutor()).build()

    companion object {
        var appEventsLogger: AppEventsLogger? = null
            private set

        /**
         * Throws UninitializedPropertyAccessException if App.onCreate has not run yet.
         */
        private fun getCommonComponent(app: App): AppComponent = app.commonComponent

        @JvmStatic
        fun commonComponentFrom(context: Context) =
            getCommonComponent(context.applicationContext as App)
    }
}
