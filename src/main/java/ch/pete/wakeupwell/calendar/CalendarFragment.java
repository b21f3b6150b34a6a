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
import ch.pete.wakeupwell.library.WakeupData;

import com.google.android.material.snackbar.Snackbar;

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

    private Calendar firstEventDate, lastEventDate;

    private Calendar fromDate, toDate;

    private final java.text.DateFormat dateFormatter = DateFormat.getDateInstance();

    /**
     * Create a serializable bundle containing all required data
     *
     * @return bundle to pass to the loader
     */
    private Bundle buildArguments() {
        // num_columns is the adapter's headerCount, so the loader lays out items with the same
        // column count as the grid.
        final Bundle args = new Bundle(3);
        args.putLong("from", fromDate.getTimeInMillis());
        args.putLong("to", toDate.getTimeInMillis());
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
        // Without saved dates, the range runs from the first event to one week after the last
        // event. It is clipped to start no earlier than three months before toDate.
        if (savedInstanceState == null || savedInstanceState.getSerializable("SAVED_FROM") == null || savedInstanceState.getSerializable("SAVED_TO") == null) {
            fromDate = (Calendar) firstEventDate.clone();

            toDate = (Calendar) lastEventDate.clone();
            // extend the 'to' by one week
            toDate.add(Calendar.DATE, 7);

            // limit the range to three months
            final Calendar minus90Days = (Calendar) toDate.clone();
            minus90Days.add(Calendar.MONTH, -3);


            if (minus90Days.getTimeInMillis() > fromDate.getTimeInMillis()) {
                fromDate = minus90Days;
                // fromDate and minus90Days are the same object, so this moves fromDate to day 1 of
                // that month. Example: a toDate on day 17 gives a fromDate on day 17 three months
                // earlier, then day 1 of that month.
                minus90Days.set(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            fromDate = (Calendar) savedInstanceState.getSerializable("SAVED_FROM");
            toDate = (Calendar) savedInstanceState.getSerializable("SAVED_TO");
        }
        // The options menu is rebuilt after fromDate is set, so z0 can show the from item.
        loadItems();
        k().invalidateOptionsMenu();
    }

    /**
     * Loads the grid data and update the ui
     */
    @SuppressLint("CheckResult")
    private void loadItems() {
        // The grid stays hidden until the loader delivers items. The returned subscription is not
        // kept, so each call starts an independent load.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        final CalendarGridLoader loader = new CalendarGridLoader(s(), buildArguments());
        loader.loadGrid(s())
                .g(f.a.s.b.a.a())
                .h(new f.a.u.d_2<SparseArray<CalendarItem>>() {
                    @Override
                    public void f(SparseArray<CalendarItem> items) {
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
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Reloads only when the picked date differs. set keeps fromDate's existing time of
                // day.
                if (fromDate.get(Calendar.YEAR) != year || fromDate.get(Calendar.MONTH) != monthOfYear || fromDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    fromDate.set(year, monthOfYear, dayOfMonth);
                    loadItems();
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(k(), dateListener, fromDate.get(Calendar.YEAR), fromDate
                .get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
        // The picker is limited to the range of recorded events. toDate is not changed by this
        // picker.
        dialog.getDatePicker().setMinDate(firstEventDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(lastEventDate.getTimeInMillis());
        dialog.show();
    }

    @Override
    public void D0(final Bundle state) {
        // Before the history query finishes, these are null. restoreDates then takes its default
        // path on restore.
        state.putSerializable("SAVED_FROM", fromDate);
        state.putSerializable("SAVED_TO", toDate);
        super.D0(state);
    }

    @Override
    public void h0(final Bundle savedInstanceState) {
        super.h0(savedInstanceState);
        n1(true);
        wakeupDao = MobileApp.appComponentFrom(s()).getDatabase().getWakeupDao();
    }

    @Override
    public void k0(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.calendar, menu);
    }

    @SuppressLint("CheckResult")
    @Override
    public View l0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.calendar, container, false);
        progressBar = view.findViewById(R.id.loading);
        // An event day with no events shows a snackbar. One event opens its detail, and several
        // open the day dialog. Other items show their message as HTML, and only when it is
        // non-empty.
        adapter = new CalendarAdapter(k(), new CalendarAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CalendarItem item) {
                final StringBuilder message = new StringBuilder();
                if (item instanceof EventDayItem) {
                    EventDayItem eventDayItem = (EventDayItem) item;
                    int numEvents = eventDayItem.getEvents().size();
                    if (numEvents == 0) {
                        Snackbar snackbar = Snackbar
                                .X(view, R.string.no_alarm, 0);
                        // force white text on the snackbar
                        View snackbarView = snackbar.B();
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.N();
                    } else if (numEvents == 1) {
                        final WakeupData alarm = eventDayItem.getEvents().get(0);
                        HistoryDetailFragment.newInstance(alarm, false)
                                .I1(x(), "HistoryDetailFragment");
                    } else {
                        // cal keeps the current time of day. Only the year, month and day come
                        // from the item.
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, eventDayItem.getYear());
                        cal.set(Calendar.MONTH, eventDayItem.getMonth());
                        cal.set(Calendar.DAY_OF_MONTH, eventDayItem.getDay());
                        DayDialogFragment.newInstance(cal).I1(x(), "DayDialogFragment");
                    }
                } else {
                    if (item.getMessage() != null) {
                        message.append(item.getMessage());
                    }
                }
                if (message.length() > 0) {
                    androidx.appcompat.app.d_2.a builder = new androidx.appcompat.app.d_2.a(k());
                    builder.f(Html.fromHtml(message.toString()));
                    builder.j();
                }
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        // The column count equals headerCount, so each row holds the corner or summary columns
        // plus seven days.
        recyclerView.setLayoutManager(new GridLayoutManager(k(), adapter.getHeaderCount()));
        recyclerView.setAdapter(adapter);
        // load the dates of the first and last event from the history
        wakeupDao.getAllProducts()
                .k(f.a.x.a.b())
                .g(f.a.s.b.a.a())
                .f(new f.a.u.e_2<List<WakeupData>, Calendar[]>() {
                    @Override
                    public Calendar[] a(List<WakeupData> wakeupData) {
                        // The last list element is taken as the earliest event and index 0 as the
                        // latest. An empty history leaves both dates at the current time.
                        final Calendar first = Calendar.getInstance();
                        final Calendar last = Calendar.getInstance();
                        if (!wakeupData.isEmpty()) {
                            first.setTimeInMillis(wakeupData.get(wakeupData.size() - 1).getAlarmTimestamp());
                            last.setTimeInMillis(wakeupData.get(0).getAlarmTimestamp());
                        }
                        return new Calendar[]{first, last};
                    }
                })
                .h(new f.a.u.d_2<Calendar[]>() {
                    @Override
                    public void f(Calendar[] calendars) {
                        if (!R()) return;
                        firstEventDate = calendars[0];
                        lastEventDate = calendars[1];
                        restoreDates(savedInstanceState);
                    }
                });
        return view;
    }

    @Override
    public boolean v0(final MenuItem item) {
        if (item.getItemId() == R.id.action_from) {
            showFromDatePicker();
            return true;
        } else {
            return super.v0(item);
        }
    }

    @Override
    public void z0(Menu menu) {
        // The from item stays hidden until the dates have been restored.
        final boolean showDate = fromDate != null;
        menu.findItem(R.id.action_from).setVisible(showDate);
        super.z0(menu);
    }

}
