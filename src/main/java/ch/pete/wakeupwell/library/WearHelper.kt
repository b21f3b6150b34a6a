/*
 * Holds helpers the phone app uses for analytics and for the paired watch. The logging methods
 * build a Bundle, add the shared default parameters from preferences and send it to Firebase
 * Analytics. logDeviceEvent keeps a preference flag per event, so each event is sent once per
 * install. findCapableNode blocks on Wearable tasks, so checkWearAvailable moves that work to the
 * io scheduler and delivers its result on the main thread.
 */
package ch.pete.wakeupwell.library

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

object WearHelper {

    /**
     * getDeviceId reads this first; once it is set, its value is returned without recomputing.
     */
    private var cachedDeviceId: String? = null

    /**
     * Adds the parameters shared by logGaEvent, logPurchaseEvent and logScreenView: the premium
     * flag from preferences (false when unset) and the fixed value none for both wear fields. The
     * same bundle is returned so calls can be chained.
     */
    private fun addDefaultParams(bundle: Bundle, preferences: SharedPreferences,
                                 context: Context): Bundle {
        // add additional parameters
        bundle.putBoolean("premium", preferences.getBoolean(
                context.getString(R.string.key_boolean_premium), false))
        bundle.putString("wear_model", "none")
        bundle.putString("wear_os_version", "none")
        return bundle
    }

    @JvmStatic
    fun getDayOfWeekName(calendarDayOfWeek: Int, context: Context): String {
        // Maps a Calendar day constant, SUNDAY (1) through SATURDAY (7), to its string resource;
        // any other value throws IllegalArgumentException.
        return when(calendarDayOfWeek) {
            Calendar.SUNDAY -> context.getString(R.string.sun)
            Calendar.MONDAY -> context.getString(R.string.mon)
            Calendar.TUESDAY -> context.getString(R.string.tue)
            Calendar.WEDNESDAY -> context.getString(R.string.wed)
            Calendar.THURSDAY -> context.getString(R.string.thu)
            Calendar.FRIDAY -> context.getString(R.string.fri)
            Calendar.SATURDAY -> context.getString(R.string.sat)
            else -> throw IllegalArgumentException("calendarDayOfWeek not found: $calendarDayOfWeek")
        }
    }

    /**
     * Every event flag is stored under this prefix; for example, installed_on_wear becomes
     * installed_on_wear_reported_installed_on_wear.
     */
    private fun getReportedKey(key: String) = "installed_on_wear_reported_$key"

    /**
     * Builds a device identifier from build properties and the serial number.
     * @return DeviceId as string
     */
    @JvmStatic
    fun getDeviceId(): String {
        cachedDeviceId?.let {
            return it
        }

        // Joins 35 with seven digits, each the length of a build property modulo 10; for example,
        // a BOARD of length 13 adds the digit 3, so the result is always nine characters long.
        val devIdShort = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10

        return try {
            // SERIAL is read by reflection; a null value becomes the text null, and any exception
            // thrown while reading it moves control to the catch branch.
            val serial = Build::class.java.getField("SERIAL").get(null)?.toString() ?: "null"
            UUID(devIdShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (e: Exception) {
            e.printStackTrace()

            // fallback when the serial is not accessible, cache device id
            UUID(devIdShort.hashCode().toLong(), -905839116L).toString().also {
                cachedDeviceId = it
            }
        }
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun checkWearAvailable(context: Context, result: (Boolean) -> Unit) {
        // defer holds back the blocking capability lookup and message send until subscription, so
        // they run on the io scheduler rather than the caller's thread.
        Single.defer(Callable<SingleSource<Boolean>> {
            // The result is true only when a node with the watch capability is found and the
            // message to it completes; no node, a failed send or an interrupt all give false.
            findCapableNode(context, "ch_example_wakeupwell_wear")?.let { node ->
                val sendMessageTask = Wearable.getMessageClient(context).sendMessage(
                        node.id,
                        "/purchase_premium",
                        DataMap().toByteArray())
                try {
                    Tasks.await(sendMessageTask)
                    return@Callable Single.just(true)
                } catch (e: ExecutionException) {
                    return@Callable Single.just(false)
                } catch (e: InterruptedException) {
                    return@Callable Single.just(false)
                }
            }
            return@Callable Single.just(false)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result(it) }
    }

    /**
     * Returns the first node whose isNearby is true, otherwise the last node iterated, and null for
     * an empty set.
     */
    private fun findReachableNode(nodes: Set<Node>): Node? {
        var reachableNode: Node? = null
        for (node in nodes) {
            reachableNode = node
            if (node.isNearby) {
                break
            }
        }
        return reachableNode
    }

    @JvmStatic
    fun reportWearStatus(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Does something only while at least one of the two reported flags is unset; once both are
        // stored, the method returns without any work.
        if (isWearMissing(context)) {
            if (!preferences.getBoolean(getReportedKey("wearable_api_unavailable"), false)) {
                logDeviceEvent(context, "wearable_api_available", "mobile")
            } else {
                logDeviceEvent(context, "wearable_api_got_available", "mobile")
            }

            // check if Wear-App is installed
            Wearable.getCapabilityClient(context).getCapability("ch_example_wakeupwell_wear", 1)
                    .addOnSuccessListener(object: OnSuccessListener<CapabilityInfo> {
                        override fun onSuccess(capabilityInfo: CapabilityInfo) {
                            // An empty node set means no node was returned for the watch
                            // capability, so nothing is logged.
                            if (capabilityInfo.nodes.isNotEmpty()) {
                                logDeviceEvent(context, "installed_on_wear", "mobile")
                            }
                        }
                    })
        }
    }

    @JvmStatic
    fun logDeviceEvent(context: Context, event: String, device: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val reportedKey = getReportedKey(event)
        // The flag makes each event name go out at most once per install; it is set after both
        // loggers are called, even when the second logger is null.
        if (!preferences.getBoolean(reportedKey, false)) {
            FirebaseAnalytics.getInstance(context).logEvent(event, Bundle().apply {
                putString("device", device)
            })
            // A null logger means initAppEvents has not run, and the event is then reported to
            // ExceptionLogger as an exception instead.
            App.appEventsLogger?.logEvent(event, Bundle().apply {
                putString("device", device)
            }) ?: ExceptionLogger.report(IllegalArgumentException("facebook logger null"))
            preferences.edit().putBoolean(reportedKey, true).apply()
        }
    }

    @JvmStatic
    fun logGaEvent(category: GA_Categories, action: String?, label: String?,
                   value: Long?, prefs: SharedPreferences, context: Context) {
        // Optional fields are added only when they are non-null; the event name is the category's
        // lower-case text, so UI is logged as ui.
        val bundle = addDefaultParams(Bundle(), prefs, context)
        action?.let {
            bundle.putString("action", it)
        }
        label?.let {
            bundle.putString("label", it)
        }
        value?.let {
            bundle.putLong("value", it)
        }
        FirebaseAnalytics.getInstance(context).logEvent(category.toString(), bundle)
    }

    @JvmStatic
    fun logPurchaseEvent(sku: String, position: Int, prefs: SharedPreferences, context: Context) {
        val bundle = addDefaultParams(Bundle(), prefs, context)
        bundle.putString("sku", sku)
        bundle.putInt("position", position)
        FirebaseAnalytics.getInstance(context).logEvent("purchase", bundle)
    }

    @JvmStatic
    fun logScreenView(screenName: String, prefs: SharedPreferences, context: Context) {
        val bundle = addDefaultParams(Bundle(), prefs, context)
        // A screen view is sent as a view_item event with item_category screen and the screen name
        // as item_name.
        addScreenItem(screenName, bundle)
        FirebaseAnalytics.getInstance(context).logEvent("view_item", bundle)
    }

    fun addScreenItem(screenName: String, bundle: Bundle): Bundle {
        bundle.putString("item_category", "screen")
        bundle.putString("item_name", screenName)
        return bundle
    }

    /**
     * Blocks the calling thread until the capability task finishes, so it must not run on the main
     * thread; a failure or an interrupt returns null.
     */
    fun findCapableNode(context: Context, capability : String): Node? {
        val capabilityTask = Wearable.getCapabilityClient(context)
                .getCapability(capability, 1)
        try {
            val capabilityInfo = Tasks.await(capabilityTask)
            return findReachableNode(capabilityInfo.nodes)
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        return null
    }

    /**
     * Returns true until logDeviceEvent has flagged both wearable_api_available and
     * installed_on_wear as logged.
     */
    fun isWearMissing(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return !preferences.getBoolean(getReportedKey("wearable_api_available"), false)
                || !preferences.getBoolean(getReportedKey("installed_on_wear"), false)
    }
}
