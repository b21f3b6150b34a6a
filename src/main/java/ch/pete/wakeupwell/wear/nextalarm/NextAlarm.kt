/*
 * Finds when alarms ring next on the device calendar: of walks one alarm forward day by day from
 * now, and next picks the earliest among the active ones.
 */
package ch.pete.wakeupwell.wear.nextalarm

import model.Alarm
import java.util.Calendar

/**
 * The next ring of an alarm: timestamp in epoch milliseconds, days the java.util.Calendar day of
 * week it falls on.
 */
class NextAlarm(val alarm: Alarm, val timestamp: Long, val days: Int) {

    companion object {
        /** The earliest ring after now among the active alarms, or null when none is active. */
        fun next(alarms: List<Alarm>, now: Calendar): NextAlarm? =
            alarms.filter { it.active }.map { of(it, now) }.minByOrNull { it.timestamp }

        /** An alarm with no weekday rings once, at the next time it comes round. */
        fun of(alarm: Alarm, now: Calendar): NextAlarm {
            // A copy, so the caller's now stays unchanged.
            val ring = now.clone() as Calendar
            ring.set(Calendar.HOUR_OF_DAY, alarm.time / 60)
            ring.set(Calendar.MINUTE, alarm.time % 60)
            ring.set(Calendar.SECOND, 0)
            ring.set(Calendar.MILLISECOND, 0)
            val anyDay = Alarm.WEEK.none { alarm.hasDay(it) }
            // Now Monday 08:00 and 07:30 on Mon and Wed: Monday is past, Tuesday unchosen, so
            // Wednesday 07:30; a time equal to now also moves a day.
            while (!ring.after(now) || !(anyDay || alarm.hasDay(ring.get(Calendar.DAY_OF_WEEK)))) {
                ring.add(Calendar.DAY_OF_MONTH, 1)
            }
            return NextAlarm(alarm, ring.timeInMillis, ring.get(Calendar.DAY_OF_WEEK))
        }
    }
}
