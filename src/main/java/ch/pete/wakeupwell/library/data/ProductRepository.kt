package ch.pete.wakeupwell.library.data

import ch.pete.wakeupwell.library.data2.WakeupData
import io.reactivex.Flowable
import io.reactivex.Single

interface ProductRepository {
    val allProducts: Single<List<WakeupData>>

    fun getProductsByType(productType: String): Single<List<WakeupData>>

    fun getProductsSince(timestamp: Long): Single<List<WakeupData>>

    fun getPrice(
        item: WakeupData
    ): Long

    fun observeProducts(): Flowable<List<WakeupData>>
}
