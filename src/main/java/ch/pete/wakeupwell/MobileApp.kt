/*
 * Sets up the phone app's process. It installs multidex before anything else and turns on crash
 * reporting outside debug builds. It sends ExceptionLogger reports and Analytics tracking events
 * to Firebase, and it builds the Dagger component that hands out the Room database. The component
 * is kept in a lateinit field, so appComponentFrom may only be called after onCreate has run.
 */
package ch.pete.wakeupwell

import android.content.Context
import androidx.multidex.MultiDex
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.di.AppComponent
import ch.pete.wakeupwell.di.AppModule
import ch.pete.wakeupwell.di.DaggerAppComponent
import ch.pete.wakeupwell.library.App
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.WearHelper
import ch.pete.wakeupwell.library.logging.Analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MobileApp : App() {

    private lateinit var appComponent: AppComponent

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Debug builds pass true as isDisabled, so collection is switched off there.
        initCrashlytics(BuildConfig.DEBUG)
        // crash reporting hook
        ExceptionLogger.setHandler { e ->
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
        val appModule = AppModule(this)
        appComponent = DaggerAppComponent.builder().appModule(appModule).build()

        initAppEvents()
        initHook()
        // tracking hook
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        Analytics.setTrackingHandler { category, action, label, value ->
            WearHelper.logGaEvent(category, action, label, value, prefs, this@MobileApp)
        }
    }

    companion object {
        @JvmStatic
        fun appComponentFrom(context: Context): AppComponent {
            // Casts the application context, so any Context from this process works, but the cast
            // throws when the application is not a MobileApp.
            return (context.applicationContext as MobileApp).appComponent
        }
    }
}
