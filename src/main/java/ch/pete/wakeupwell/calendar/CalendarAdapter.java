/*
 * Fills a RecyclerView grid from a SparseArray of CalendarItem keyed by grid position. Position 0
 * is a blank corner cell, positions 1 to 7 show weekday names rotated to the locale's first day of
 * the week, and position 8 onward is looked up in the array, with a blank cell where no entry
 * exists. The constructor reads the summary preferences before anything else, because they fix
 * headerCount, which the fragment uses as the grid's column count. A day cell that has events gets
 * a bitmap background with one coloured stripe per event. A click hands the holder's last bound
 * item to the ItemClickListener.
 */
package ch.pete.wakeupwell.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.data2.WakeupData;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter to show calendar data
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

    public enum MonthSummary {
        NONE,
        EVENTS_PER_MONTH,
        DAYS_PER_MONTH
    }

    public enum WeekSummary {
        NONE,
        EVENTS_PER_WEEK,
        DAYS_PER_WEEK
    }

    public interface ItemClickListener {
        void onItemClick(CalendarItem item);
    }

    /**
     * Keyed by grid position. createItem reads it for positions 8 and up, and getItemCount sizes
     * the grid from it.
     */
    private SparseArray<CalendarItem> items;

    private final ItemClickListener listener;

    private final Context context;

    /**
     * Calendar weekday constant, where SUNDAY is 1 and SATURDAY is 7. createItem uses it to rotate
     * the header names.
     */
    private final int firstDayOfWeek;

    /**
     * The 8 base columns plus one for each enabled summary. It does not change after the
     * constructor sets it.
     */
    private int headerCount;
    private WeekSummary weekSummary = WeekSummary.NONE;

    private MonthSummary monthSummary = MonthSummary.NONE;


    public CalendarAdapter(final Context context, final ItemClickListener listener) {
        this.items = new SparseArray<>();
        this.context = context;
        this.listener = listener;
        // This must run before headerCount is computed, because it sets weekSummary and
        // monthSummary, which the two checks below read.
        loadPreferences();
        headerCount = 8;
        if (weekSummary != WeekSummary.NONE) {
            headerCount++;
        }
        if (monthSummary != MonthSummary.NONE) {
            headerCount++;
        }
        firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    }

    /**
     * Builds a bitmap one pixel high with an equal-width stripe per event, which the
     * BitmapDrawable stretches over the label. The stripe is green when the alarm timestamp is
     * later than the wakeup timestamp and red otherwise. The caller passes only items with at
     * least one event, so the division by the event count has a non-zero divisor.
     */
    private Bitmap createBarBitmap(final EventDayItem item, final int cellWidth) {
        int barWidth = cellWidth / getItemCount();
        int eventWidth = barWidth / item.getEvents().size();
        // The stripe is widened by one when it would be zero wide or does not divide barWidth
        // evenly. For example, barWidth 7 with 2 events gives 3, 7 % 3 = 1 raises it to 4, and the
        // bitmap is 8 wide. A cell width of 0 gives barWidth 0, so every stripe becomes 1 pixel.
        if (eventWidth == 0 || barWidth % eventWidth > 0) {
            eventWidth++;
        }
        int successColor = ContextCompat.getColor(context, R.color.green);
        int failColor = ContextCompat.getColor(context, R.color.red);
        Bitmap result = Bitmap.createBitmap(eventWidth * item.getEvents().size(), 1, Bitmap.Config.ARGB_8888);
        List<WakeupData> events = item.getEvents();
        // Counts the pixels left in the current stripe. When it reaches zero, the loop moves
        // eventPos to the next event.
        int width = eventWidth;
        int eventPos = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            if (width == 0) {
                width = eventWidth;
                eventPos++;
            }
            width--;
            for (int y = 0; y < result.getHeight(); y++) {
                WakeupData event = events.get(eventPos);
                // A null entry in the list leaves its stripe's pixels unset.
                if (event != null) {
                    if (event.getAlarmTimestamp() > event.getWakeupTimestamp()) {
                        result.setPixel(x, y, successColor);
                    } else {
                        result.setPixel(x, y, failColor);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example: with firstDayOfWeek 2 (MONDAY), position 7 gives 7 - 1 + 2 = 8, which wraps to 1,
     * so SUNDAY ends the header row.
     */
    private CalendarItem createItem(int itemPos) {
        String itemTitle;
        CalendarItem result;
        if (itemPos == 0) {
            result = new CalendarItem(itemPos, "");
        } else {
            if (itemPos < 8) {
                int day = itemPos - 1 + firstDayOfWeek;
                if (day > 7) {
                    day -= 7;
                }
                itemTitle = WearHelper.getDayOfWeekName(day, context);
                result = new CalendarItem(itemPos, itemTitle);
            } else {
                result = items.get(itemPos);
                if (result == null) {
                    result = new CalendarItem(itemPos, "");
                }
            }
        }
        return result;
    }

    /**
     * The preferences are stored as strings. "1" and "2" pick a summary, and any other number
     * means NONE. A value that does not parse is reset to "0" in the editor, and apply() writes
     * back only those resets.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            int monthSummaryProp = Integer.parseInt(prefs.getString("cal_month_sum", "0"));
            switch (monthSummaryProp) {
                case 1:
                    this.monthSummary = MonthSummary.EVENTS_PER_MONTH;
                    break;
                case 2:
                    this.monthSummary = MonthSummary.DAYS_PER_MONTH;
                    break;
                default:
                    this.monthSummary = MonthSummary.NONE;
                    break;
            }
        } catch (NumberFormatException e) {
            this.monthSummary = MonthSummary.NONE;
            editor.putString("cal_month_sum", "0");
        }
        try {
            int weekSummaryProp = Integer.parseInt(prefs.getString("cal_week_sum", "0"));
            switch (weekSummaryProp) {
                case 1:
                    this.weekSummary = WeekSummary.EVENTS_PER_WEEK;
                    break;
                case 2:
                    this.weekSummary = WeekSummary.DAYS_PER_WEEK;
                    break;
                default:
                    this.weekSummary = WeekSummary.NONE;
                    break;
            }
        } catch (NumberFormatException e) {
            this.weekSummary = WeekSummary.NONE;
            editor.putString("cal_week_sum", "0");
        }
        editor.apply();
    }

    public final int getHeaderCount() {
        return headerCount;
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        holder.item = createItem(position);
        holder.label.setText(holder.item.getTitle());
        // A bar is drawn only for an EventDayItem with events. Otherwise the background is
        // cleared, because a recycled holder may still carry an earlier cell's bar.
        if (holder.item instanceof EventDayItem && ((EventDayItem) holder.item).getEvents().size() > 0) {
            // getWidth() returns 0 before the label has been laid out, and createBarBitmap then
            // makes 1-pixel stripes.
            final Bitmap bitmap = createBarBitmap(((EventDayItem) holder.item), holder.label.getWidth());
            BitmapDrawable background = new BitmapDrawable(context.getResources(), bitmap);
            holder.label.setBackground(background);
        } else {
            holder.label.setBackground(null);
        }
        // Header positions get top padding. Other positions reset it, because views are reused
        // across positions.
        if (position < headerCount) {
            holder.itemView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.calendar_title_padding), 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calenar_list_item, parent, false);
        return new DayViewHolder(view);
    }

    /**
     * Set calendar data items and refresh the view
     */
    public void setItems(SparseArray<CalendarItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 30 items with headerCount 8 gives 39 cells.
        return items != null ? items.size() + headerCount + 1 : 0;
    }

    /**
     * Keeps the item bound last, so a click reports whatever this view currently shows.
     */
    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CalendarItem item;

        TextView label;

        public DayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            label = itemView.findViewById(R.id.textview);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(item);
        }

    }
}
