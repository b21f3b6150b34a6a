package ch.pete.wakeupwell

import android.content.Context
import androidx.preference.d_2
import ch.pete.wakeupwell.di.AppComponent
import ch.pete.wakeupwell.di.AppModule
import ch.pete.wakeupwell.di.DaggerAppComponent
import ch.pete.wakeupwell.library.App
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.WearHelper
import ch.pete.wakeupwell.library.logging.Analytics
import com.google.firebase.crashlytics.c_2

/**
 * Everything reached through appComponentFrom depends on this subclass being the application class
 * declared for the app.
 */
class MobileApp : App() {

    private lateinit var appComponent: AppComponent

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        c.o.a.k(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Debug builds pass true as isDisabled, so d() receives false there.
        initCrashlytics(BuildConfig.DEBUG)
        // crash reporting hook
        ExceptionLogger.setHandler { e ->
            val crashlytics = c_2.a()
            crashlytics.c(e)
        }
        val appModule = AppModule(this)
        // appComponent is lateinit, so reading it before this line throws
        // UninitializedPropertyAccessException.
        appComponent = DaggerAppComponent.builder().appModule(appModule).build()

        initAppEvents()
        initHook()
        // tracking hook
        val prefs = d_2.b(this)
        Analytics.setTrackingHandler { ga_categories, action, label, value ->
            WearHelper.logGaEvent(ga_categories, action, label, value, prefs, this@MobileApp)
        }
    }

    companion object {
        @JvmStatic
        fun appComponentFrom(context: Context): AppComponent {
            // Throws ClassCastException if the application context is not a MobileApp.
            return (context.applicationContext as MobileApp).appComponent
        }
    }
}
