/*
 * Declares the alarm operations that AlarmDao_Impl carries out; only getAll is reactive, and get
 * returns null when no row matches.
 */
package alarm

import io.reactivex.Flowable
import model.Alarm

/**
 * Access to the `alarms` table (AlarmDao_Impl). The writes and get block; run them off the main
 * thread.
 */
interface AlarmDao {
    fun getAll(): Flowable<List<Alarm>>

    fun get(id: Long): Alarm?

    fun insert(alarm: Alarm): Long

    fun update(alarm: Alarm)

    fun delete(alarm: Alarm)
}
