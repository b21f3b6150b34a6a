/*
 * Tests the calendar in two ways. Through a started MainActivity, grid cells, the day dialog, the
 * detail dialog and the date picker are driven by clicks. Directly, CalendarGridLoader and
 * CalendarAdapter are called with chosen arguments. The Phone helpers add wake-ups as alarm time,
 * minutes woken early and window minutes, with at taking a zero-based month, and the activity is
 * started only after the wake-ups exist. WorkManager is reset after each test.
 */
package ch.pete.wakeupwell.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Locale;

import static ch.pete.wakeupwell.Phone.*;
import static ch.pete.wakeupwell.TestSupport.resetWorkManager;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.*;

/** Calendar tab and day dialog, and the grid and summary rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        resetWorkManager();
    }

    private static RecyclerView grid(MainActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Position 20 is the last cell the tests read, so waiting for its holder means the whole
        // range used is bound.
        waitFor(() -> grid.isShown() && grid.findViewHolderForAdapterPosition(20) != null);
        return grid;
    }

    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return text(cell(grid, position).findViewById(R.id.textview));
    }

    @Test
    public void gridShowsWakeupsAndTapsShowNoneOneOrTheDay() throws Exception {
        // The earliest wake-up, 30 Dec 2020, makes the grid start with the week of Sunday 27 Dec.
        // Position 1 shows the weekday "Sun", 8 heads the first week's row, 9 is 27 Dec, 16 heads
        // the next row, and 17 to 20 are 3 to 6 Jan.
        add(at(2020, 11, 30, 12, 0), 0, 30);
        add(at(2021, 0, 4, 12, 0), 10, 30);
        add(at(2021, 0, 6, 12, 0), 10, 30);
        add(at(2021, 0, 6, 13, 0), 0, 30);
        MainActivity activity = start();
        RecyclerView grid = grid(activity);
        // en-US weeks start on Sunday; the row of Dec 27 runs into January, so it is headed "Jan"
        assertEquals("Sun Jan 27 4", title(grid, 1) + " " + title(grid, 8) + " " + title(grid, 9) + " " + title(grid, 18));
        Bitmap bar = ((BitmapDrawable) cell(grid, 20).findViewById(R.id.textview).getBackground()).getBitmap();
        assertEquals(app.getColor(R.color.red), bar.getPixel(0, 0)); // 13:00, woken only at the alarm
        // The bar's last pixel is the 12:00 wake-up, woken 10 minutes before its alarm.
        assertEquals(app.getColor(R.color.green), bar.getPixel(bar.getWidth() - 1, 0));
        // 5 Jan, at position 19, has no wake-up, so it gets no bar.
        assertNull(cell(grid, 19).findViewById(R.id.textview).getBackground());

        // Tapping a day without wake-ups shows the no-alarm text instead of a list.
        cell(grid, 19).performClick();
        waitFor(() -> ScreenDump.texts(activity.getWindow().getDecorView()).contains(app.getString(R.string.no_alarm)));
        // 4 Jan has a single wake-up, so its tap opens the detail directly.
        Dialog detail = detail(activity, grid, 18);
        assertEquals(DateFormat.getDateInstance().format(at(2021, 0, 4, 12, 0)), text(detail.findViewById(R.id.alarm_date)));
        // 6 Jan has two wake-ups, so its tap opens the day dialog instead.
        cell(grid, 20).performClick();
        dialog(activity, "DayDialogFragment");

        // "from" in the menu: the grid then starts with the week of the picked day
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_from, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // updateDate takes a zero-based month, so this picks 5 Jan 2021, a Tuesday.
        picker.updateDate(2021, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid then starts with the week of Sunday 3 Jan, so position 9, the first day of the
        // first row, reads 3.
        waitFor(() -> title(grid, 9).equals("3"));
    }

    @Test
    public void dayDialogListsThatDaysWakeupsAndOpensOne() throws Exception {
        add(at(2021, 0, 4, 12, 0), 10, 30);
        add(at(2021, 0, 6, 12, 0), 10, 20);
        add(at(2021, 0, 6, 13, 0), 0, 30);
        MainActivity activity = start();
        // Here the earliest wake-up is 4 Jan, so the first row starts with Sunday 3 Jan at
        // position 9, and 12 is 6 Jan.
        cell(grid(activity), 12).performClick();
        RecyclerView list = dialog(activity, "DayDialogFragment").findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        DateFormat time = DateFormat.getTimeInstance();
        // The list is newest first: 13:00 before 12:00.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(time.format(at(2021, 0, 6, 13, 0)) + ", window 30 minutes", text(cell(list, 0).findViewById(R.id.text)));
        assertEquals(time.format(at(2021, 0, 6, 12, 0)) + ", window 20 minutes", text(cell(list, 1).findViewById(R.id.text)));

        Dialog detail = detail(activity, list, 1);
        assertEquals(time.format(at(2021, 0, 6, 12, 0)), text(detail.findViewById(R.id.alarm_time)));
        // previous and next stay within that day
        assertTrue(detail.findViewById(R.id.before).isEnabled());
        // next is off even though 4 Jan holds an older wake-up, because the detail steps only
        // through this dialog's day.
        assertFalse(detail.findViewById(R.id.next).isEnabled());
    }

    private String load(long from, long to, int... positions) {
        // The loader reads the range as two timestamps and the column count; eight is a month
        // header plus seven days.
        Bundle args = new Bundle();
        args.putLong("from", from);
        args.putLong("to", to);
        args.putInt("num_columns", 8);
        SparseArray<CalendarItem> grid = new CalendarGridLoader(app, args).loadGrid(app).blockingGet();
        StringBuilder titles = new StringBuilder(grid.size() + ":");
        for (int position : positions) {
            CalendarItem item = grid.get(position);
            // A day item prints as year-month-day with its zero-based month, any other item as its
            // title in brackets; an empty title gives [].
            titles.append(' ').append(item instanceof EventDayItem ? ((EventDayItem) item).getYear() + "-"
                    + ((EventDayItem) item).getMonth() + "-" + ((EventDayItem) item).getDay() : "[" + item.getTitle() + "]");
        }
        return titles.toString();
    }

    /**
     * In the loaded grid, the keys start at 8 and each row is a header key followed by seven day
     * keys, so nine weeks use keys 8 to 79 and size() is 72. Only a row that starts a month or
     * runs into one gets a title: [Dec] heads the row of 29 Nov, and [Jan] the row of 27 Dec,
     * whose 31 Dec, 1 Jan and 2 Jan sit at 77 to 79.
     */
    @Test
    public void gridIsWholeWeeksEachHeadedByTheMonthItStartsOrRunsInto() {
        // Sun 1 Nov 2020 to Sat 2 Jan 2021: nine weeks of a header and seven days
        assertEquals("72: [Nov] 2020-10-1 [] [] [] [Dec] [] [] [] [Jan] 2020-11-31 2021-0-1 2021-0-2",
                load(at(2020, 10, 1, 12, 0), at(2021, 0, 2, 12, 0), 8, 9, 16, 24, 32, 40, 48, 56, 64, 72, 77, 78, 79));
        // the first row goes back to Sunday, across the year
        assertEquals("8: [Jan] 2020-11-27", load(at(2021, 0, 1, 12, 0), at(2021, 0, 2, 12, 0), 8, 9));
        Locale.setDefault(Locale.GERMANY); // Monday weeks: Sunday 1 Nov ends the week of Monday 26 Oct
        try {
            assertEquals("8: [Nov] 2020-9-26", load(at(2020, 10, 1, 12, 0), at(2020, 10, 1, 12, 0), 8, 9));
        } finally {
            // US is put back instead of the earlier default, since the other tests expect en-US
            // weeks.
            Locale.setDefault(Locale.US);
        }
    }

    private int columns(String week, String month) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the adapter made next reads these values at once.
        prefs.edit().putString("cal_week_sum", week).putString("cal_month_sum", month).commit();
        return new CalendarAdapter(app, null).getHeaderCount();
    }

    @Test
    public void summaryPreferencesEachAddAColumn() {
        // Eight columns, plus one for each summary: both set gives 10.
        assertEquals(10, columns("1", "2"));
        // The month value "x" is replaced by "0" in the preferences and adds no column, which
        // leaves 9.
        assertEquals(9, columns("2", "x"));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("cal_month_sum", null));
        // Only one of the two adds a column here, yet the week value "7" is kept in the
        // preferences as written.
        assertEquals(9, columns("7", "1"));
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app).getString("cal_week_sum", null));
    }
}
