package ch.pete.wakeupwell.historylist;

import android.annotation.SuppressLint;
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
import ch.pete.wakeupwell.library.WakeupHistory;
import ch.pete.wakeupwell.library.data.ProductRepository;

import f.a.n;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one wakeup at a time, with previous and next buttons moving through the loaded list.
 */
public class HistoryDetailFragment extends androidx.fragment.app.c_2 {

    private final DateFormat dateFormat = DateFormat.getDateInstance();

    private final DateFormat weekdayFormat =
            new SimpleDateFormat("EEEE", Locale.getDefault());

    private final DateFormat timeFormat = DateFormat.getTimeInstance();

    private List<WakeupHistory.WakeupData> wakeups = new LinkedList<>();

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
     * -1 means no entry is chosen yet, so the first result then looks up the entry matching
     * wakeup_id.
     */
    private int position = -1;

    /**
     * Requires a non-empty list and position within 0..size-1. The click handlers below change
     * position without their own bounds check.
     */
    private void updateViews() {
        ButtonIconUtils.setIconEnabled(k(), position > 0, previousButton, R.drawable.ic_navigate_before_24dp);
        ButtonIconUtils.setIconEnabled(k(), position < wakeups.size() - 1, nextButton, R.drawable.ic_navigate_next_24dp);

        final WakeupHistory.WakeupData wakeup = wakeups.get(position);

        alarmDateView.setText(dateFormat.format(wakeup.getAlarmTimestamp()));
        alarmWeekdayView.setText(weekdayFormat.format(wakeup.getAlarmTimestamp()));
        wakeupWindowView
                .setText(String.format(L(R.string._minutes), String.valueOf(wakeup.getWakeupWindow())));
        alarmTimeView.setText(timeFormat.format(wakeup.getAlarmTimestamp()));
        wakeupTimeView.setText(timeFormat.format(wakeup.getWakeupTimestamp()));
        stopTimeView.setText(timeFormat.format(wakeup.getStopTimestamp()));
    }

    @SuppressLint("CheckResult")
    private void loadWakeups() {
        final ProductRepository
                db = MobileApp.appComponentFrom(s()).getDatabase().getWakeupDao();

        final boolean onlySameDay = q().getBoolean("same_day_only");

        final n<List<WakeupHistory.WakeupData>> wakeupsObservable;
        // With same_day_only set, the query is narrowed by the wakeup_id argument. Otherwise every
        // record is loaded.
        if (onlySameDay) {
            wakeupsObservable = db.getProductsSince(q().getLong("wakeup_id"));
        } else {
            wakeupsObservable = db.getAllProducts();
        }

        wakeupsObservable.k(f.a.x.a.b()).g(f.a.s.b.a.a()).h(new f.a.u.d_2<List<WakeupHistory.WakeupData>>() {
            @Override
            public void f(final List<WakeupHistory.WakeupData> wakeupData) {
                final long wakeupId = q().getLong("wakeup_id");
                // Falls back to the first entry when no row id matches. A position that is already
                // set, such as a restored one, is kept.
                if (position < 0) {
                    position = 0;
                    int i = 0;
                    for (final WakeupHistory.WakeupData wakeup : wakeupData) {
                        if (wakeup.getRowId() == wakeupId) {
                            position = i;
                            break;
                        }
                        i++;
                    }
                }
                wakeups = wakeupData;

                updateViews();

                // The content becomes visible only once data has arrived.
                progressBar.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the row id and flag are stored, and the record is reloaded from the database.
     */
    public static HistoryDetailFragment newInstance(final WakeupHistory.WakeupData wakeup, final boolean sameDayOnly) {
        final HistoryDetailFragment fragment = new HistoryDetailFragment();
        final Bundle args = new Bundle(2);
        args.putLong("wakeup_id", wakeup.getRowId());
        args.putBoolean("same_day_only", sameDayOnly);
        fragment.m1(args);
        return fragment;
    }

    @Override
    public void D0(final Bundle outState) {
        // Saving the position lets recreation return to the same entry instead of searching by id
        // again.
        outState.putInt("last_position", position);
        super.D0(outState);
    }

    @Override
    public void h0(final Bundle savedInstanceState) {
        super.h0(savedInstanceState);

        loadWakeups();

        // The result callback reads position only when it runs, so a restored value still applies
        // if the result arrives after this.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("last_position", -1);
        }
    }

    @Override
    public View l0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Remove the title bar
        C1().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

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
                position--;
                updateViews();
            }
        });
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                position++;
                updateViews();
            }
        });

        return view;
    }

}
