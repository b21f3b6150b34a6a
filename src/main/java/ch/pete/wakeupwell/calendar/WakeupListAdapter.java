/*
 * RecyclerView adapter showing one line per wakeup: its alarm time in the device's time format and
 * its wakeup window in minutes. The list starts empty and is replaced as a whole by setWakeups.
 * Row clicks reach the ItemClickListener passed to the constructor, and getWakeup lets that
 * listener look up the clicked item by position.
 */
package ch.pete.wakeupwell.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.ItemClickListener;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class WakeupListAdapter extends RecyclerView.Adapter<WakeupListAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 until setWakeups supplies data.
     */
    private List<WakeupData> wakeups = new LinkedList<>();

    private final Context context;

    private final DateFormat timeFormat = DateFormat.getTimeInstance();

    private ItemClickListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView textView;

        private final ItemClickListener listener;

        ViewHolder(final View view, final ItemClickListener listener) {
            super(view);
            this.listener = listener;
            // With a null listener the rows get no click handler, so onClick never runs with a
            // null listener.
            if (listener != null) {
                view.setOnClickListener(this);
            }
            textView = view.findViewById(R.id.text);
        }

        @Override
        public void onClick(final View view) {
            // The layout position is the index callers later pass to getWakeup to find the clicked
            // item.
            listener.onItemClick(getLayoutPosition(), getItemId(), view);
        }
    }

    public WakeupListAdapter(final Context context, final ItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        setHasStableIds(true);
    }

    public WakeupData getWakeup(final int position) {
        return wakeups.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final WakeupData wakeup = wakeups.get(position);

        final String timeString = timeFormat.format(wakeup.getAlarmTimestamp());
        final int wakeupWindow = wakeup.getWakeupWindow();

        // The at_minutes format string receives the formatted alarm time first and the window
        // value second.
        viewHolder.textView.setText(
                String.format(context.getString(R.string.at_minutes), timeString, String.valueOf(wakeupWindow)));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.day_dialog_list_item, viewGroup, false);
        return new ViewHolder(view, listener);
    }

    /**
     * The adapter keeps the given list itself and redraws every row, since no finer change is
     * computed.
     */
    public void setWakeups(final List<WakeupData> wakeups) {
        this.wakeups = wakeups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wakeups.size();
    }
}
