/*
 * Turns a list of WakeupData records into history rows. onCreateViewHolder inflates a row into a
 * HistoryViewHolder, and onBindViewHolder fills its date, time and window views from the record at
 * that position. Clicks go back to the ItemClickListener given at construction. setItems replaces
 * the whole list, and getItem maps a clicked position back to its record.
 */
package ch.pete.wakeupwell.historylist;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.ItemClickListener;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds WakeupData entries to list rows. The list starts empty, so getItemCount is 0 until
 * setItems is called.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private final ItemClickListener clickListener;
    /**
     * After setItems this is the caller's own list object, not a copy, so later changes to it show
     * only after another notify call.
     */
    private List<WakeupData> items = new ArrayList<>();

    public HistoryAdapter(Context context, ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WakeupData getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        WakeupData item = items.get(position);
        long wakeupTime = item.getWakeupTimestamp();
        long alarmTime = item.getAlarmTimestamp();

        DateFormat dateFormat = DateFormat.getDateInstance();
        holder.dateView.setText(dateFormat.format(new Date(wakeupTime)));

        DateFormat timeFormat = DateFormat.getTimeInstance();
        // DateFormat.format(Object) accepts the Long and reads it as epoch milliseconds; the whole
        // string then goes through Html.fromHtml.
        holder.timeView.setText(Html.fromHtml(timeFormat.format(alarmTime) + " @ " + item.getWakeupWindow()));

        // Multiplying by 60 gives the same unit as diff / 1000 below, i.e. seconds. Example: a
        // window of 30 gives 1800; an alarm at 07:00:00 and wakeup at 06:45:00 give diff 900000,
        // so actual = 1800 - 900 = 900.
        int window = item.getWakeupWindow() * 60;
        long diff = alarmTime - wakeupTime;
        int actual = window;
        // When wakeup came at or after the alarm, actual stays at the full window; the long from
        // Math.round is narrowed to int by the compound -=.
        if (diff > 0) {
            actual -= Math.round(diff / 1000.);
        }

        // A fixed 24-hour pattern with Locale.US, unlike the locale-dependent formats above, so
        // these labels look the same on every device.
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.US);
        holder.windowView.setWindow(
                window,
                actual,
                fmt.format(wakeupTime),
                fmt.format(alarmTime),
                diff > 0);

        // render the window view in software
        holder.windowView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        return new HistoryViewHolder(view, clickListener);
    }

    /**
     * A null list would make getItemCount throw; notifyDataSetChanged rebinds every visible row
     * because no finer change info is given.
     */
    public void setItems(List<WakeupData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ItemClickListener listener;

        public final TextView dateView;
        public final TextView timeView;
        public final WakeupWindowView windowView;

        public HistoryViewHolder(View view, ItemClickListener listener) {
            super(view);
            this.listener = listener;
            // Attaching the click handler only for a non-null listener keeps onClick from ever
            // dereferencing null.
            if (listener != null) {
                view.setOnClickListener(this);
            }

            dateView = view.findViewById(R.id.date);
            timeView = view.findViewById(R.id.time);
            windowView = view.findViewById(R.id.wakeup_window_view);
        }

        @Override
        public void onClick(View v) {
            // getItemId yields RecyclerView.NO_ID because this adapter doesn't enable stable ids.
            listener.onItemClick(getLayoutPosition(), getItemId(), v);
        }
    }
}
