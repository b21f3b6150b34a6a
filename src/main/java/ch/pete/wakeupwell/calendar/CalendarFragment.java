/*
 * Shows the wakeup history as a calendar grid. onCreateView sets up the adapter and a grid whose
 * span count is the adapter's headerCount, then reads all wakeups in the background to find the
 * first and last event dates. restoreDates then picks the from/to range, either from saved state
 * or from those dates, and calls loadItems. loadItems runs CalendarGridLoader with the range and
 * column count and passes the result to the adapter. The "from" menu item appears only after
 * fromDate is set, and picking a new date reloads the grid. A click on a day opens a snackbar, a
 * detail dialog or a day dialog, depending on the number of events.
 */
package ch.pete.wakeupwell.calendar;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.historylist.HistoryDetailFragment;
import ch.pete.wakeupwell.library.data.ProductRepository;
import ch.pete.wakeupwell.library.data2.WakeupData;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Shows a grid calendar that represents the events
 */
public class CalendarFragment extends Fragment {
    private CalendarAdapter adapter;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    private ProductRepository wakeupDao;

    /**
     * These stay null until the wakeup query returns. restoreDates and the date picker both read
     * them.
     */
    private Calendar firstEventDate, lastEventDate;

    /**
     * The range shown in the grid. It survives recreation through onSaveInstanceState.
     */
    private Calendar fromDate, toDate;

    private final DateFormat dateFormatter = DateFormat.getDateInstance();

    /**
     * Create a serializable bundle containing all required data
     *
     * @return bundle to pass to the loader
     */
    private Bundle buildArguments() {
        final Bundle args = new Bundle(3);
        args.putLong("from", fromDate.getTimeInMillis());
        args.putLong("to", toDate.getTimeInMillis());
        // The loader gets headerCount as its column count, which matches the span count given to
        // the GridLayoutManager.
        args.putInt("num_columns", adapter.getHeaderCount());

        return args;
    }

    /**
     * setup from and to dates from instance save state or from the first / last event
     * dates.
     * The toDate is set to the last event and three months to the beginning.
     * The method also loads the data and initialize the menu.
     *
     * @param savedInstanceState saved state, may be null
     */
    private void restoreDates(final Bundle savedInstanceState) {
        // The dates are derived from the events unless saved state holds both the "SAVED_FROM" and
        // "SAVED_TO" keys.
        if (savedInstanceState == null || savedInstanceState.getSerializable("SAVED_FROM") == null || savedInstanceState.getSerializable("SAVED_TO") == null) {
            fromDate = (Calendar) firstEventDate.clone();

            toDate = (Calendar) lastEventDate.clone();
            // extend the 'to' by one week
            toDate.add(Calendar.DATE, 7);

            // limit the range to three months
            final Calendar minus90Days = (Calendar) toDate.clone();
            // Example: the last event is on 20 May, so toDate is 27 May and three months earlier
            // is 27 Feb. If the first event was on 1 Jan, fromDate becomes 27 Feb, which the next
            // step moves to 1 Feb. A first event on 10 Mar would stay as fromDate.
            minus90Days.add(Calendar.MONTH, -3);


            if (minus90Days.getTimeInMillis() > fromDate.getTimeInMillis()) {
                fromDate = minus90Days;
                // minus90Days and fromDate are now the same object, so this moves fromDate to the
                // first day of its month.
                minus90Days.set(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // Only the range is restored. firstEventDate and lastEventDate still come from the
            // fresh query.
            fromDate = (Calendar) savedInstanceState.getSerializable("SAVED_FROM");
            toDate = (Calendar) savedInstanceState.getSerializable("SAVED_TO");
        }
        // The options menu is rebuilt after fromDate is set, so onPrepareOptionsMenu can show the from item.
        loadItems();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Loads the grid data and update the ui
     */
    @SuppressLint("CheckResult")
    private void loadItems() {
        // The grid stays hidden behind the progress bar until the loader emits.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        final CalendarGridLoader loader = new CalendarGridLoader(getContext(), buildArguments());
        loader.loadGrid(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SparseArray<CalendarItem>>() {
                    @Override
                    public void accept(SparseArray<CalendarItem> items) {
                        // setItems replaces the whole array and refreshes every cell.
                        adapter.setItems(items);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Show the from date picker
     */
    private void showFromDatePicker() {
        // The grid reloads only when the picked date differs in year, month or day. fromDate is
        // changed in place and keeps its time of day.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (fromDate.get(Calendar.YEAR) != year || fromDate.get(Calendar.MONTH) != monthOfYear || fromDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    fromDate.set(year, monthOfYear, dayOfMonth);
                    loadItems();
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateListener, fromDate.get(Calendar.YEAR), fromDate
                .get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
        // The picker only allows dates between the first and last event.
        dialog.getDatePicker().setMinDate(firstEventDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(lastEventDate.getTimeInMillis());
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        // Calendar is Serializable, and restoreDates reads these keys back.
        state.putSerializable("SAVED_FROM", fromDate);
        state.putSerializable("SAVED_TO", toDate);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The DAO is fetched here, before onCreateView queries it.
        wakeupDao = MobileApp.appComponentFrom(getContext()).getDatabase().getWakeupDao();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.calendar, menu);
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.calendar, container, false);
        progressBar = view.findViewById(R.id.loading);
        adapter = new CalendarAdapter(getActivity(), new CalendarAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CalendarItem item) {
                final StringBuilder message = new StringBuilder();
                if (item instanceof EventDayItem) {
                    EventDayItem eventDayItem = (EventDayItem) item;
                    int numEvents = eventDayItem.getEvents().size();
                    // An EventDayItem with no events only shows a snackbar.
                    if (numEvents == 0) {
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.no_alarm, Snackbar.LENGTH_LONG);
                        // force white text on the snackbar
                        View snackbarView = snackbar.getView();
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else if (numEvents == 1) {
                        final WakeupData alarm = eventDayItem.getEvents().get(0);
                        // A day with exactly one event opens that event's detail dialog directly.
                        HistoryDetailFragment.newInstance(alarm, false)
                                .show(getFragmentManager(), "HistoryDetailFragment");
                    } else {
                        // The calendar starts at the current time and only the date fields are
                        // replaced, so the time of day is the moment of the click.
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, eventDayItem.getYear());
                        cal.set(Calendar.MONTH, eventDayItem.getMonth());
                        cal.set(Calendar.DAY_OF_MONTH, eventDayItem.getDay());
                        DayDialogFragment.newInstance(cal).show(getFragmentManager(), "DayDialogFragment");
                    }
                } else {
                    // Only non-day items reach this branch, so the alert dialog appears only for
                    // such an item with a non-empty message, which is shown as HTML.
                    if (item.getMessage() != null) {
                        message.append(item.getMessage());
                    }
                }
                if (message.length() > 0) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(Html.fromHtml(message.toString()));
                    builder.show();
                }
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        // Each grid row holds headerCount cells, the same count passed to the loader as
        // num_columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), adapter.getHeaderCount()));
        recyclerView.setAdapter(adapter);
        // load the dates of the first and last event from the history
        wakeupDao.getAllWakeups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<WakeupData>, Calendar[]>() {
                    @Override
                    public Calendar[] apply(List<WakeupData> wakeupData) {
                        final Calendar first = Calendar.getInstance();
                        final Calendar last = Calendar.getInstance();
                        if (!wakeupData.isEmpty()) {
                            first.setTimeInMillis(wakeupData.get(wakeupData.size() - 1).getAlarmTimestamp());
                            last.setTimeInMillis(wakeupData.get(0).getAlarmTimestamp());
                        }
                        return new Calendar[]{first, last};
                    }
                })
                .subscribe(new Consumer<Calendar[]>() {
                    @Override
                    public void accept(Calendar[] calendars) {
                        // The query may finish after the fragment has been detached, and
                        // restoreDates needs getActivity(), so the result is dropped in that case.
                        if (!isAdded()) return;
                        firstEventDate = calendars[0];
                        lastEventDate = calendars[1];
                        restoreDates(savedInstanceState);
                    }
                });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_from) {
            showFromDatePicker();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // restoreDates invalidates the menu once fromDate is set, so the item becomes visible
        // then.
        final boolean showDate = fromDate != null;
        menu.findItem(R.id.action_from).setVisible(showDate);
        super.onPrepareOptionsMenu(menu);
    }

}
