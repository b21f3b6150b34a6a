package ch.pete.wakeupwell.library

import android.app.Application
import android.content.Context
import ch.pete.wakeupwell.library.di.AppContextHolder
import ch.pete.wakeupwell.library.di.CommonComponent
import ch.pete.wakeupwell.library.di.DaggerCommonComponent
import ch.pete.wakeupwell.library.logging.CrashlyticsTree
import ch.pete.wakeupwell.library.sync.PreferenceSyncObserver
import com.facebook.b0.g_2
import com.google.firebase.crashlytics.c_2

abstract class App : Application() {

    private lateinit var commonComponent: CommonComponent
    private var syncComponent: PreferenceSyncObserver? = null

    override fun onCreate() {
        super.onCreate()
        // init logger
        k.a.a.c(CrashlyticsTree())
        commonComponent = DaggerCommonComponent.builder().setModule(AppContextHolder(this)).build()
        // The component must be built before syncService is read from it.
        syncComponent = commonComponent.syncService
        syncComponent?.observePreferences(this)
    }

    protected fun initAppEvents() {
        // Until this runs, appEventsLogger stays null, and logDeviceEvent reports that instead of
        // logging.
        appEventsLogger = g_2.n(this)
    }

    protected fun initCrashlytics(isDisabled: Boolean) {
        c_2.a().apply {
            d(!isDisabled)
            g(WearHelper.getDeviceId())
        }
    }

    protected fun initHook() {}

    companion object {
        var appEventsLogger: g_2? = null
            private set

        /**
         * Throws UninitializedPropertyAccessException if App.onCreate has not run yet.
         */
        private fun getCommonComponent(app: App): CommonComponent = app.commonComponent

        @JvmStatic
        fun commonComponentFrom(context: Context) =
            getCommonComponent(context.applicationContext as App)
    }
}
