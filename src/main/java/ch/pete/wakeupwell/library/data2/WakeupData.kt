/*
 * Holds a wakeup record (row id, alarm, wakeup and stop timestamps, wakeup window, trigger value)
 * and converts it to and from a Wearable DataMap and an Android Parcel. The DataMap constructor
 * reads the string keys that writeTo writes. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and the CREATOR companion lets Android rebuild instances from a
 * Parcel.
 */
package ch.pete.wakeupwell.library.data2

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.wearable.DataMap

class WakeupData() : Parcelable {
    var rowId: Long = 0
    var alarmTimestamp: Long = 0
    var wakeupTimestamp: Long = 0
    var stopTimestamp: Long? = null
    var wakeupWindow: Int = 0
    var triggerValue: Float? = null

    /**
     * Reads the same keys that writeTo puts into the map.
     */
    constructor(dataMap: DataMap) : this() {
        rowId = dataMap.getLong("_id")
        alarmTimestamp = dataMap.getLong("alarm_timestamp")
        wakeupTimestamp = dataMap.getLong("wakeup_timestamp")
        stopTimestamp = dataMap.getLong("stop_timestamp")
        wakeupWindow = dataMap.getInt("wakeup_window")
        triggerValue = dataMap.getFloat("trigger_value")
    }

    /** The keys the DataMap constructor reads; a null stop time or trigger value is left out. */
    fun writeTo(dataMap: DataMap) {
        dataMap.putLong("_id", rowId)
        dataMap.putLong("alarm_timestamp", alarmTimestamp)
        dataMap.putLong("wakeup_timestamp", wakeupTimestamp)
        stopTimestamp?.let { dataMap.putLong("stop_timestamp", it) }
        dataMap.putInt("wakeup_window", wakeupWindow)
        triggerValue?.let { dataMap.putFloat("trigger_value", it) }
    }

    fun reserveKey(key: String) {
        // no-op
    }

    fun reserveTimestamp(timestamp: Long) {
        // no-op
    }

    /**
     * Must read in the same order writeToParcel writes. The two nullable fields use readValue, so
     * a null written with writeValue comes back as null instead of shifting later fields.
     */
    constructor(parcel: Parcel) : this() {
        rowId = parcel.readLong()
        alarmTimestamp = parcel.readLong()
        wakeupTimestamp = parcel.readLong()
        stopTimestamp = parcel.readValue(ClassLoader.getSystemClassLoader()) as Long?
        wakeupWindow = parcel.readInt()
        triggerValue = parcel.readValue(ClassLoader.getSystemClassLoader()) as Float?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowId)
        parcel.writeLong(alarmTimestamp)
        parcel.writeLong(wakeupTimestamp)
        // writeValue stores a type tag before the value, which lets a null stop time travel
        // through the parcel and be read back by readValue.
        parcel.writeValue(stopTimestamp)
        parcel.writeInt(wakeupWindow)
        parcel.writeValue(triggerValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WakeupData> {
        override fun createFromParcel(parcel: Parcel): WakeupData {
            return WakeupData(parcel)
        }

        override fun newArray(size: Int): Array<WakeupData?> {
            return arrayOfNulls(size)
        }
    }


}
