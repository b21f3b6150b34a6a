/*
 * Dialog that lists the wakeups stored for one day, passed in as a serialized Calendar. onCreate
 * builds a WakeupListAdapter and starts the database query for that day, pushing the result into
 * the adapter on the main thread. onCreateView titles the dialog with the date and attaches the
 * adapter to a RecyclerView, which may still be empty until the query returns. Tapping a row opens
 * a HistoryDetailFragment limited to wakeups on the same day.
 */
package ch.pete.wakeupwell.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.ItemClickListener;
import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.historylist.HistoryDetailFragment;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.library.data.ProductRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayDialogFragment extends androidx.fragment.app.DialogFragment {

    private Calendar day;

    /**
     * Default-locale date format used only for the dialog title.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance();

    private WakeupListAdapter adapter;

    /**
     * The day travels as a serialized Calendar under "day" and is read back in onCreate.
     */
    public static DayDialogFragment newInstance(final Calendar day) {
        final DayDialogFragment fragment = new DayDialogFragment();
        final Bundle args = new Bundle(1);
        args.putSerializable("day", day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is fixed to the day_dialog_width and day_dialog_height dimensions each
        // time the fragment resumes.
        getDialog().getWindow().setLayout(
                getResources().getDimensionPixelSize(R.dimen.day_dialog_width),
                getResources().getDimensionPixelSize(R.dimen.day_dialog_height));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = (Calendar) getArguments().getSerializable("day");

        // The adapter and its query are set up once per fragment instance; the null check skips
        // them if onCreate runs again on the same instance.
        if (adapter == null) {
            final ProductRepository database =
                    MobileApp.appComponentFrom(getContext()).getDatabase().getWakeupDao();

            // The click handler reads the clicked row's WakeupData back from the adapter and
            // passes true so the detail view pages only through that day.
            adapter = new WakeupListAdapter(getContext().getApplicationContext(), new ItemClickListener() {

                @Override
                public void onItemClick(final int position, final long id, final View view) {
                    final HistoryDetailFragment details =
                            HistoryDetailFragment.newInstance(adapter.getWakeup(position), true);
                    details.show(getFragmentManager(), "HistoryDetailFragment");
                }
            });

            // Same yyyy-MM-dd, Locale.US key form that CalendarGridLoader uses, so both look up
            // the same day string.
            final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The query runs on io and the result is delivered on the main thread, where
            // setWakeups redraws the list.
            database.getWakeupsOfDay(date.format(day.getTime())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<WakeupData>>() {
                @Override
                public void accept(final List<WakeupData> wakeupData) {
                    adapter.setWakeups(wakeupData);
                }
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Remove the title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflation comes after the feature request, since a window feature can't be requested
        // once content has been added.
        final View view = inflater.inflate(R.layout.day_dialog_list, container, false);

        final TextView title = view.findViewById(R.id.title);
        title.setText(dateFormat.format(day.getTime()));

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shown here is the one filled asynchronously in onCreate.
        recyclerView.setAdapter(adapter);

        return view;
    }

}
