/*
 * Wraps one SharedPreferences entry of a fixed type (boolean, float, int, long or string) together
 * with a modification timestamp stored under key plus "_ts". The value is loaded once in init.
 * setValue and setValueFromString change it, stamp the current time, persist it and log an
 * analytics event. putToDataMap and readFromDataMap exchange the value and timestamp with a
 * Wearable DataMap under the key and "ts", and PrefsSyncWorker compares that timestamp to decide
 * which side wins.
 */
package ch.pete.wakeupwell.library.sync

import android.content.SharedPreferences
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.GA_Categories.PREFERENCES
import ch.pete.wakeupwell.library.logging.Analytics.logEventWithLabel
import ch.pete.wakeupwell.library.logging.Analytics.logNumericEvent
import ch.pete.wakeupwell.library.logging.Analytics.logTextEvent
import com.google.android.gms.wearable.DataMap

/** Preference value wrapper for (sync) timestamps.  */
@Suppress("IMPLICIT_CAST_TO_ANY")
class SyncablePreference(
    val key: String,
    defaultValueAsString: String,
    private val type: Class<*>,
    private val preferences: SharedPreferences
) {
    /**
     * Boxed value whose runtime class matches type. It stays null when type matches none of the
     * five branches.
     */
    private var value: Any? = null
    /**
     * Wall-clock milliseconds of the last local change or adopted remote change. A value of 0
     * means never stamped.
     */
    var timestamp: Long = 0
        private set

    init {
        // type is compared by identity with primitive classes such as java.lang.Boolean.TYPE. A
        // boxed class object matches no branch and leaves value null.
        if (type === Boolean::class.javaPrimitiveType) {
            value = preferences.getBoolean(key, java.lang.Boolean.parseBoolean(defaultValueAsString))
        } else if (type === Float::class.javaPrimitiveType) {
            value = preferences.getFloat(key, java.lang.Float.parseFloat(defaultValueAsString))
        } else if (type === Int::class.javaPrimitiveType) {
            // getInt throws ClassCastException when the entry is stored as a string. The fallbacks
            // below convert that string and then rewrite the entry as an int.
            try {
                value = preferences.getInt(key, Integer.parseInt(defaultValueAsString))
            } catch (cce: ClassCastException) {
                try {
                    value = preferences.getString(key, defaultValueAsString)?.toInt()
                        ?: ExceptionLogger.report(IllegalArgumentException("$key is null"))
                } catch (nfe: NumberFormatException) {
                    // A non-numeric string is treated as a time such as "7:30", which becomes 7 *
                    // 60 + 30 = 450.
                    val timeValue = preferences.getString(key, null)
                    if (timeValue != null) {
                        val timeSplit =
                            timeValue.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        // Any other shape, such as "7:30:00" (three parts), is reported, and the
                        // parsed default is used instead.
                        if (timeSplit.size == 2) {
                            value = timeSplit[0].toInt() * 60 + timeSplit[1].toInt()
                        } else {
                            ExceptionLogger.report(
                                IllegalArgumentException("illegal timeValue $timeValue")
                            )
                            value = Integer.parseInt(defaultValueAsString)
                        }
                    } else {
                        ExceptionLogger.report(
                            IllegalArgumentException("illegal timeValue null")
                        )
                        value = Integer.parseInt(defaultValueAsString)
                    }
                }
                if (value != null) {
                    preferences.edit().putInt(key, value as Int).apply()
                }
            }
        } else if (type === Long::class.javaPrimitiveType) {
            value = preferences.getLong(key, java.lang.Long.parseLong(defaultValueAsString))
        } else if (type === String::class.java) {
            value = preferences.getString(key, defaultValueAsString)
        }
        // The timestamp is read the same way for every type; it is 0 if the entry was never
        // stamped.
        timestamp = preferences.getLong("${key}_ts", 0)
    }

    /**
     * Writes the value and its timestamp in one editor batch applied asynchronously. A null value
     * removes the key, but the timestamp is still written.
     */
    private fun saveToPreferences() {
        val editor = preferences.edit()
        when (type) {
            Boolean::class.javaPrimitiveType -> {
                val draft = value as? Boolean
                if (draft != null) {
                    if (editor.putBoolean(key, draft) == null) {
                        editor.remove(key)
                    }
                } else {
                    editor.remove(key)
                }
            }
            Float::class.javaPrimitiveType -> {
                val draft = value as? Float
                if (draft != null) {
                    if (editor.putFloat(key, draft) == null) {
                        editor.remove(key)
                    }
                } else {
                    editor.remove(key)
                }
            }
            Int::class.javaPrimitiveType -> {
                val draft = value as? Int
                if (draft != null) {
                    if (editor.putInt(key, draft) == null) {
                        editor.remove(key)
                    }
                } else {
                    editor.remove(key)
                }
            }
            Long::class.javaPrimitiveType -> {
                val draft = value as? Long
                if (draft != null) {
                    if (editor.putLong(key, draft) == null) {
                        editor.remove(key)
                    }
                } else {
                    editor.remove(key)
                }
            }
            String::class.java -> {
                val draft = value as? String
                if (draft != null) {
                    if (editor.putString(key, draft) == null) {
                        editor.remove(key)
                    }
                } else {
                    editor.remove(key)
                }
            }
        }
        editor.putLong("${key}_ts", timestamp)
        editor.apply()
    }

    /**
     * A null value puts only "ts". The reading side's readFromDataMap then gets the DataMap
     * default for the type (false, 0 or null).
     */
    fun putToDataMap(dataMap: DataMap) {
        if (type === Boolean::class.javaPrimitiveType) {
            val draft = value as? Boolean
            if (draft != null) {
                dataMap.putBoolean(key, draft)
            }
        } else if (type === Float::class.javaPrimitiveType) {
            val draft = value as? Float
            if (draft != null) {
                dataMap.putFloat(key, draft)
            }
        } else if (type === Int::class.javaPrimitiveType) {
            val draft = value as? Int
            if (draft != null) {
                dataMap.putInt(key, draft)
            }
        } else if (type === Long::class.javaPrimitiveType) {
            val draft = value as? Long
            if (draft != null) {
                dataMap.putLong(key, draft)
            }
        } else if (type === String::class.java) {
            val draft = value as? String
            if (draft != null) {
                dataMap.putString(key, draft)
            }
        }
        dataMap.putLong("ts", timestamp)
    }

    /**
     * Adopts a remote value without a new stamp or analytics event. Keeping the remote timestamp
     * makes both sides equal, so PrefsSyncWorker leaves the pair alone next time.
     */
    fun readFromDataMap(dataMap: DataMap) {
        when (type) {
            Boolean::class.javaPrimitiveType -> value = dataMap.getBoolean(key)
            Float::class.javaPrimitiveType -> value = dataMap.getFloat(key)
            Int::class.javaPrimitiveType -> value = dataMap.getInt(key)
            Long::class.javaPrimitiveType -> value = dataMap.getLong(key)
            String::class.java -> value = dataMap.getString(key)
        }
        timestamp = dataMap.getLong("ts")
        saveToPreferences()
    }

    /**
     * Boolean.parseBoolean yields false for anything other than "true" (case-insensitive). The
     * numeric parsers throw NumberFormatException to the caller on bad input.
     */
    fun setValueFromString(valueAsString: String) {
        val draftValue: Any? = when (type) {
            Boolean::class.javaPrimitiveType -> java.lang.Boolean.parseBoolean(valueAsString)
            Float::class.javaPrimitiveType -> java.lang.Float.parseFloat(valueAsString)
            Int::class.javaPrimitiveType -> Integer.parseInt(valueAsString)
            Long::class.javaPrimitiveType -> java.lang.Long.parseLong(valueAsString)
            String::class.java -> valueAsString
            else -> null
        }

        setValue(draftValue)
    }

    /** The stored value, read as the caller's type (Int or Boolean, matching type). */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(): T = value as T

    fun setValue(newValue: Any?): Boolean {
        // An unchanged value returns false without saving, unless the timestamp is still 0. In
        // that case it is stamped and saved, so it will win the next sync and reach the wearable.
        if (value == null && newValue == null || value != null && value == newValue) {
            if (timestamp != 0L) {
                return false
            }
        }

        value = newValue
        // This newer wall-clock stamp is what lets the local value override the wearable's copy in
        // PrefsSyncWorker.
        timestamp = System.currentTimeMillis()
        saveToPreferences()

        if (type === Boolean::class.javaPrimitiveType) {
            logTextEvent(PREFERENCES, key, "$newValue")
        } else if (type === Float::class.javaPrimitiveType) {
            // The float is logged with its fraction dropped, for example 2.7 logs 2.
            newValue?.let {
                logNumericEvent(
                    PREFERENCES,
                    key,
                    ((it as Float).toInt()).toLong()
                )
            }
        } else if (type === Int::class.javaPrimitiveType) {
            // The rounding applies to the label only, and the exact number is sent as the value.
            // For example, 44 gives (44 + 15) / 30 * 30 = 30, 46 gives 60, and 30 stays "30".
            newValue?.let {
                // Limit logging variety by rounding values above 30 to multiples of 30
                val draftLabel =
                    if (((it as Int)) <= 30) {
                        "$it"
                    } else {
                        "${((it + 15) / 30 * 30)}"
                    }

                logEventWithLabel(
                    PREFERENCES,
                    key,
                        draftLabel,
                    it.toLong()
                )
            }
        } else if (type === Long::class.javaPrimitiveType) {
            newValue?.let {
                logNumericEvent(
                    PREFERENCES,
                    key,
                    (it as Long).toInt().toLong()
                )
            }
        } else if (type === String::class.java) {
            logTextEvent(PREFERENCES, key, newValue as String?)
        }
        return true
    }

    public override fun toString(): String {
        return SyncablePreference::class.java.simpleName + ": " + key + "=" + value
    }
}
