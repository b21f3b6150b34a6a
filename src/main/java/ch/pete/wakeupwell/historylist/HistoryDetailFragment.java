/*
 * Dialog that shows one wakeup at a time with previous and next buttons for paging through a list
 * loaded from the database. onCreate starts loading either the wakeups on the same day as the
 * given id or all wakeups; when the list arrives on the main thread, the position is set to the
 * given wakeup unless one was restored, and the views are filled. The position survives recreation
 * through onSaveInstanceState, while the list is always loaded again. The load's Disposable is
 * released in onDestroy.
 */
package ch.pete.wakeupwell.historylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.pete.wakeupwell.ButtonIconUtils;
import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.library.data.ProductRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HistoryDetailFragment extends androidx.fragment.app.DialogFragment {

    private final DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Full weekday name pattern in the default locale, shown beside the date.
     */
    private final DateFormat weekdayFormat =
            new SimpleDateFormat("EEEE", Locale.getDefault());

    private final DateFormat timeFormat = DateFormat.getTimeInstance();

    /**
     * Replaced by the loaded list; until then it is empty and updateViews is not called.
     */
    private List<WakeupData> wakeups = new LinkedList<>();

    private TextView alarmDateView;

    private TextView alarmWeekdayView;

    private TextView wakeupWindowView;

    private TextView alarmTimeView;

    private TextView wakeupTimeView;

    private TextView stopTimeView;

    private ImageButton previousButton;

    private ImageButton nextButton;

    private ProgressBar progressBar;

    private LinearLayout contentLayout;

    /**
     * Index into wakeups; -1 means no position was chosen or restored yet, which tells the load
     * callback to search for the requested id.
     */
    private int position = -1;

    /** The load, disposed when the fragment is destroyed so no result reaches it after that. */
    private Disposable loading;

    private void updateViews() {
        // Previous is enabled only above index 0 and next only below the last index, which keeps
        // the click handlers' position changes inside the list.
        ButtonIconUtils.setIconEnabled(getActivity(), position > 0, previousButton, R.drawable.ic_navigate_before_24dp);
        ButtonIconUtils.setIconEnabled(getActivity(), position < wakeups.size() - 1, nextButton, R.drawable.ic_navigate_next_24dp);

        // Requires position to be a valid index into the loaded list.
        final WakeupData wakeup = wakeups.get(position);

        alarmDateView.setText(dateFormat.format(wakeup.getAlarmTimestamp()));
        alarmWeekdayView.setText(weekdayFormat.format(wakeup.getAlarmTimestamp()));
        wakeupWindowView
                .setText(String.format(getString(R.string._minutes), String.valueOf(wakeup.getWakeupWindow())));
        alarmTimeView.setText(timeFormat.format(wakeup.getAlarmTimestamp()));
        wakeupTimeView.setText(timeFormat.format(wakeup.getWakeupTimestamp()));
        // A wakeup without a stop timestamp shows an empty stop time.
        stopTimeView.setText(wakeup.getStopTimestamp() != null ? timeFormat.format(wakeup.getStopTimestamp()) : "");
    }

    private void loadWakeups() {
        final ProductRepository
                db = MobileApp.appComponentFrom(getContext()).getDatabase().getWakeupDao();

        // The "same_day_only" flag chooses between the day's wakeups and every wakeup as the list
        // to page through.
        final boolean onlySameDay = getArguments().getBoolean("same_day_only");

        final Single<List<WakeupData>> wakeupsObservable;
        if (onlySameDay) {
            wakeupsObservable = db.getWakeupsOnSameDayAs(getArguments().getLong("wakeup_id"));
        } else {
            wakeupsObservable = db.getAllWakeups();
        }

        // The query runs on io and the callback on the main thread, where it may touch the views;
        // the Disposable is kept so onDestroy can cancel it.
        loading = wakeupsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<WakeupData>>() {
            @Override
            public void accept(final List<WakeupData> wakeupData) {
                final long wakeupId = getArguments().getLong("wakeup_id");
                // Example: a list with ids 4, 7, 9 and wakeup_id 7 gives position 1; an id not in
                // the list leaves position 0.
                if (position < 0) {
                    position = 0;
                    int i = 0;
                    for (final WakeupData wakeup : wakeupData) {
                        if (wakeup.getRowId() == wakeupId) {
                            position = i;
                            break;
                        }
                        i++;
                    }
                }
                wakeups = wakeupData;

                updateViews();

                // The progress bar is hidden and the content shown only once data is in place.
                progressBar.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static HistoryDetailFragment newInstance(final WakeupData wakeup, final boolean sameDayOnly) {
        final HistoryDetailFragment fragment = new HistoryDetailFragment();
        final Bundle args = new Bundle(2);
        // Only the row id is passed, so the dialog reloads its data rather than holding the given
        // object.
        args.putLong("wakeup_id", wakeup.getRowId());
        args.putBoolean("same_day_only", sameDayOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the index is saved; the list itself is reloaded on recreation.
        outState.putInt("last_position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load starts before the saved position is restored, but its result is observed on the
        // main thread and arrives after onCreate returns, so the restored position is already set
        // when the callback checks it.
        loadWakeups();

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("last_position", -1);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing stops any pending result from reaching the callback after the fragment is
        // gone.
        loading.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Remove the title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.history_details, container, false);

        alarmDateView = view.findViewById(R.id.alarm_date);
        alarmWeekdayView = view.findViewById(R.id.alarm_weekday);
        wakeupWindowView = view.findViewById(R.id.wakeup_window);
        alarmTimeView = view.findViewById(R.id.alarm_time);
        wakeupTimeView = view.findViewById(R.id.wakeup_time);
        stopTimeView = view.findViewById(R.id.stop_time);
        progressBar = view.findViewById(R.id.progress_bar);
        contentLayout = view.findViewById(R.id.linearlayout);

        previousButton = view.findViewById(R.id.before);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Relies on the previous button being enabled only while position is above 0.
                position--;
                updateViews();
            }
        });
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Relies on the next button being enabled only while position is below the last
                // index.
                position++;
                updateViews();
            }
        });

        return view;
    }

}
