/*
 * A Parcelable alarm: its fields hold the row's columns plus edited, hasDay and weekdays read the
 * seven day flags by java.util.Calendar constant, and the Parcel constructor and writeToParcel
 * carry every field through a Parcel in one fixed order. WEEK in the companion fixes the day order
 * from Monday.
 */
package model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.WearHelper
import java.util.Calendar

/**
 * One alarm of the `alarms` table. time is the alarm time in minutes since midnight, wakeupWindow
 * the minutes before it in which a movement wakes up. An id of 0 marks an alarm not stored yet.
 * edited is no column. writeToParcel and the Parcel constructor must keep the same field order.
 */
class Alarm() : Parcelable {
    var id: Long = 0
    var active: Boolean = true
    var name: String? = null
    /**
     * 7 * 60 = 420, so a new alarm rings at 07:00 with a 30-minute window.
     */
    var time: Int = 7 * 60
    var wakeupWindow: Int = 30
    var mon: Boolean = false
    var tue: Boolean = false
    var wed: Boolean = false
    var thu: Boolean = false
    var fri: Boolean = false
    var sat: Boolean = false
    var sun: Boolean = false
    var edited: Boolean = false

    /**
     * Any int that is not a Calendar weekday constant, such as 0, throws.
     */
    fun hasDay(calendarDay: Int): Boolean = when (calendarDay) {
        Calendar.MONDAY -> mon
        Calendar.TUESDAY -> tue
        Calendar.WEDNESDAY -> wed
        Calendar.THURSDAY -> thu
        Calendar.FRIDAY -> fri
        Calendar.SATURDAY -> sat
        Calendar.SUNDAY -> sun
        else -> throw IllegalArgumentException("calendarDay not found: $calendarDay")
    }

    /** The short names of the days it rings on, Monday first, or "once" when on none. */
    fun weekdays(context: Context): CharSequence {
        val days = WEEK.filter { hasDay(it) }
        // No day set means a one-off alarm.
        if (days.isEmpty()) return context.getString(R.string.once)
        return days.joinToString(" ") { WearHelper.getDayOfWeekName(it, context) }
    }

    /**
     * Booleans travel as ints, and any nonzero value reads as true.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        active = parcel.readInt() != 0
        // name may be null, and readString gives null back for it.
        name = parcel.readString()
        time = parcel.readInt()
        wakeupWindow = parcel.readInt()
        mon = parcel.readInt() != 0
        tue = parcel.readInt() != 0
        wed = parcel.readInt() != 0
        thu = parcel.readInt() != 0
        fri = parcel.readInt() != 0
        sat = parcel.readInt() != 0
        sun = parcel.readInt() != 0
        edited = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(name)
        parcel.writeInt(time)
        parcel.writeInt(wakeupWindow)
        // Each flag is written as 1 or 0, in the order the constructor reads them: mon to sun,
        // then edited.
        for (flag in listOf(mon, tue, wed, thu, fri, sat, sun, edited)) {
            parcel.writeInt(if (flag) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<Alarm> {
        /** The week from Monday, as java.util.Calendar days. */
        val WEEK = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)

        override fun createFromParcel(parcel: Parcel): Alarm = Alarm(parcel)

        /**
         * Array slots start null.
         */
        override fun newArray(size: Int): Array<Alarm?> = arrayOfNulls(size)
    }
}
