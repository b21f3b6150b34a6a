/*
 * Maps row positions to minutes since midnight and back for one day of clock times. Position p
 * shows p * stepMinutes, so a step of 15 gives 96 rows from 00:00 to 23:45. Only a row whose value
 * equals selectedValue exactly is marked, and taps report the adapter position.
 */
package selection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.pete.wakeupwell.R
import common.Utils

/**
 * The times of one day, one row every stepMinutes from midnight. A value is in minutes since
 * midnight; the row of selectedValue is marked.
 */
class TimeAdapter(private val selectedValue: Int,
                  private val stepMinutes: Int,
                  context: Context,
                  private val listener: SelectionList.Listener) :
        RecyclerView.Adapter<TimeAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /** The row at or before value. */
    fun getPositionOf(value: Int): Int = value / stepMinutes

    fun getValue(position: Int): Int = position * stepMinutes

    /**
     * Integer division drops a final partial interval when the step does not divide 1440. For
     * example, a step of 7 gives 205 rows, the last at 23:48.
     */
    override fun getItemCount(): Int = 24 * 60 / stepMinutes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.selection_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = Utils.formatTime(getValue(position))
        // A selectedValue that is not a multiple of the step marks no row.
        holder.selected.visibility =
                if (getValue(position) == selectedValue) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { listener.onItemSelected(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.selection_text)
        val selected: View = view.findViewById(R.id.selection_mark)
    }
}
