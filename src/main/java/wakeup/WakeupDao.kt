/*
 * insert stores one wake-up and returns its row id.
 */
package wakeup

import ch.pete.wakeupwell.library.data2.WakeupData

/**
 * Access to the `wakeup` table (WakeupDao_Impl). Blocks; run it off the main thread.
 */
interface WakeupDao {
    fun insert(wakeup: WakeupData): Long
}
