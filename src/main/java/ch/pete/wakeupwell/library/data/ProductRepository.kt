package ch.pete.wakeupwell.library.data

import ch.pete.wakeupwell.library.data2.WakeupData
import f.a.f_2
import f.a.n

interface ProductRepository {
    val allProducts: n<List<WakeupData>>

    fun getProductsByType(productType: String): n<List<WakeupData>>

    fun getProductsSince(timestamp: Long): n<List<WakeupData>>

    fun getPrice(
        item: WakeupData
    ): Long

    fun observeProducts(): f_2<List<WakeupData>>
}
