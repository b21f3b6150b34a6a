/*
 * Declares access to stored wakeups: one-shot Single queries for all of them, for one day by date
 * string or for a wakeup's day, a synchronous insert returning a Long, and a Flowable stream.
 */
package ch.pete.wakeupwell.library.data

import ch.pete.wakeupwell.library.data2.WakeupData
import io.reactivex.Flowable
import io.reactivex.Single

interface ProductRepository {
    val allWakeups: Single<List<WakeupData>>

    fun getWakeupsOfDay(date: String): Single<List<WakeupData>>

    fun getWakeupsOnSameDayAs(wakeupId: Long): Single<List<WakeupData>>

    fun insertWakeup(
        wakeup: WakeupData
    ): Long

    fun observeWakeups(): Flowable<List<WakeupData>>
}
