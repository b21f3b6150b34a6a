/*
 * Backs a WearableListView wheel from a fixed list of ints: steps builds the list, label turns a
 * value into text, and getPositionForValue maps a stored value back to a row.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ch.pete.wakeupwell.R;

/**
 * The older alarm screen's wheel of wake-up window lengths (minutes). Each item's tag is its value.
 */
class WheelAdapter extends WearableListView.Adapter {

    private static final int MAX_WINDOW_MINUTES = 60;
    private static final int WINDOW_STEP_MINUTES = 5;

    protected final Context context;
    private final List<Integer> values;

    WheelAdapter(Context context) {
        // The + 1 keeps 60 in: steps(5, 61, 5) gives 5, 10, …, 60, twelve rows.
        this(context, steps(WINDOW_STEP_MINUTES, MAX_WINDOW_MINUTES + 1, WINDOW_STEP_MINUTES));
    }

    WheelAdapter(Context context, List<Integer> values) {
        this.context = context;
        this.values = values;
    }

    /** from, from + step, ... below end */
    static List<Integer> steps(int from, int end, int step) {
        List<Integer> steps = new ArrayList<>();
        // step must be positive, or the loop never ends; from at or above end gives an empty list.
        for (int value = from; value < end; value += step) {
            steps.add(value);
        }
        return steps;
    }

    String label(int value) {
        // The plural form is chosen by value, and value also fills the text.
        return context.getResources().getQuantityString(R.plurals.minute, value, value);
    }

    /** The position of the greatest value not above the given one (0 when none is). */
    int getPositionForValue(int value) {
        int position = 0;
        // Keeps the last match, the greatest for an ascending list: with 5…60, 23 gives position 3
        // (value 20), while 3 or an empty list gives 0.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) <= value) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.set_time_list_item, parent, false);
        // each item recolours its own circle
        ((ImageView) view.findViewById(R.id.circle)).getDrawable().mutate();
        return new WearableListView.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        int value = values.get(position);
        // The tag is the boxed Integer, so a click handler can read the value back.
        holder.itemView.setTag(value);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(label(value));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
