/*
 * Thin wrapper that exposes WearHelper's day-name lookup as a static call for Java.
 */
package core

import android.content.Context
import ch.pete.wakeupwell.library.WearHelper

object DayFormatter {
    /** The short name of a java.util.Calendar day of week, e.g. "Mon". */
    @JvmStatic
    fun format(day: Int, context: Context): CharSequence = WearHelper.getDayOfWeekName(day, context)
}
