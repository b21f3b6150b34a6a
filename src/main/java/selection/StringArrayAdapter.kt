/*
 * Shows the string keys of a setting as selectable rows and maps positions back to integer values.
 * The marked row is found once, at construction, by comparing the text form of selectedValue with
 * the keys. For example, selectedValue 10 with keys "5", "10", "15" gives position 1. Taps report
 * the holder's position to the listener, which can turn it into a value with getValue.
 */
package selection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.pete.wakeupwell.R

/**
 * One row per entry of keyValues (integers as strings). A row shows its display value when
 * displayValues is given, else the key value itself. The row of selectedValue is marked.
 */
class StringArrayAdapter(private val keyValues: Array<String>,
                         private val displayValues: Array<String>?,
                         selectedValue: Int,
                         context: Context,
                         private val listener: SelectionList.Listener) :
        RecyclerView.Adapter<StringArrayAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /** -1 when selectedValue is none of the key values. */
    val selectedPosition: Int = keyValues.indexOf(selectedValue.toString())

    /**
     * Throws NumberFormatException when the key at that position is not an integer string.
     */
    fun getValue(position: Int): Int = keyValues[position].toInt()

    override fun getItemCount(): Int = keyValues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.selection_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // displayValues must be at least as long as keyValues, because it is indexed by the same
        // position.
        holder.text.text = displayValues?.get(position) ?: keyValues[position]
        holder.selected.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        // The position is read when the row is tapped rather than captured at bind time.
        holder.itemView.setOnClickListener { listener.onItemSelected(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.selection_text)
        val selected: View = view.findViewById(R.id.selection_mark)
    }
}
