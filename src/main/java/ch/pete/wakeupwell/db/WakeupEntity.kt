package ch.pete.wakeupwell.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of table `wakeup`, as MobileDatabase_Impl creates it. Rows are read and written as
 * library.data2.WakeupData through WakeupDaoImpl.
 */
@Entity(tableName = "wakeup")
class WakeupEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "alarm_timestamp") val alarmTimestamp: Long,
    @ColumnInfo(name = "wakeup_timestamp") val wakeupTimestamp: Long,
    @ColumnInfo(name = "stop_timestamp") val stopTimestamp: Long?,
    @ColumnInfo(name = "wakeup_window") val wakeupWindow: Int,
    @ColumnInfo(name = "trigger_value") val triggerValue: Float?
)
