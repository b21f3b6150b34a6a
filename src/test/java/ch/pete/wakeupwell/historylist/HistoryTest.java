/*
 * Tests the history tab inside a started MainActivity, stepping in its detail dialog, a dialog
 * closed before its data arrives, the geometry WakeupWindowView draws, and the Room upgrade of a
 * version 1 SQLite file. WakeupWindowView is checked without a screen: Drawn is a Canvas whose
 * overrides record the x positions of the horizontal lines and of the filled circle, and at()
 * turns a fraction of the line into the expected x. The Phone helpers add wake-ups as alarm time,
 * minutes woken early and window minutes, as the detail assertions show. WorkManager is reset
 * after each test.
 */
package ch.pete.wakeupwell.historylist;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.main.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import static ch.pete.wakeupwell.Phone.*;
import static ch.pete.wakeupwell.TestSupport.idle;
import static ch.pete.wakeupwell.TestSupport.offMain;
import static ch.pete.wakeupwell.TestSupport.resetWorkManager;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.*;

/** History tab and detail, the window graphic of its rows, the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DateFormat date = DateFormat.getDateInstance();
    private final DateFormat time = DateFormat.getTimeInstance();

    @After
    public void tearDown() throws Exception {
        resetWorkManager();
    }

    private static View historyTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HistoryListFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no history tab");
    }

    @Test
    public void listIsLiveWithAnEmptyViewAndTapOpensTheDetail() throws Exception {
        MainActivity activity = start();
        View tab = historyTab(activity);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        waitFor(tab.findViewById(R.id.empty_view)::isShown);
        assertFalse(list.isShown());

        // Rows are added only after the empty view shows, so the list has to update live, without
        // a restart.
        add(at(2021, 0, 4, 7, 0), 10, 30);
        long newest = at(2021, 0, 5, 7, 0);
        add(newest, 0, 40);
        waitFor(() -> list.isShown() && list.findViewHolderForAdapterPosition(1) != null);
        assertFalse(tab.findViewById(R.id.empty_view).isShown());
        // Position 0 holds the newest wake-up: the list is newest first.
        HistoryAdapter.HistoryViewHolder row = (HistoryAdapter.HistoryViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(date.format(newest), text(row.dateView));
        assertEquals(time.format(newest) + " @ 40", text(row.timeView));
        // woken 10 minutes before the alarm: 20 minutes into the 30-minute window
        Drawn drawn = new Drawn();
        ((HistoryAdapter.HistoryViewHolder) list.findViewHolderForAdapterPosition(1)).windowView.onDraw(drawn);
        // Both sides use the recorded integer x values; the delta of 1 absorbs rounding.
        assertEquals(drawn.start + (drawn.end - drawn.start) * 2 / 3, drawn.circle, 1);
        assertEquals(date.format(newest), text(detail(activity, list, 0).findViewById(R.id.alarm_date)));
    }

    @Test
    public void detailStepsToPreviousAndNextWakeup() throws Exception {
        long newest = at(2021, 0, 5, 7, 0);
        long middle = at(2021, 0, 4, 6, 30);
        long oldest = at(2021, 0, 3, 7, 0);
        add(oldest, 0, 30);
        // The middle wake-up is 12 minutes early with a 20-minute window, so its detail shows the
        // wake-up time as middle minus 12 × 60,000 ms.
        add(middle, 12, 20);
        add(newest, 0, 30);
        MainActivity activity = start();
        RecyclerView list = historyTab(activity).findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Position 1 is the middle wake-up, on Monday 4 Jan 2021.
        Dialog detail = detail(activity, list, 1);
        assertEquals("Monday " + time.format(middle - 12 * 60000) + " 20 minutes",
                text(detail.findViewById(R.id.alarm_weekday)) + " " + text(detail.findViewById(R.id.wakeup_time))
                        + " " + text(detail.findViewById(R.id.wakeup_window)));
        assertEquals(time.format(middle), text(detail.findViewById(R.id.alarm_time)));

        // next steps to the older wake-up and before to the newer one; at either end the button is
        // disabled.
        detail.findViewById(R.id.next).performClick();
        assertEquals(time.format(oldest), text(detail.findViewById(R.id.alarm_time)));
        assertFalse(detail.findViewById(R.id.next).isEnabled());
        detail.findViewById(R.id.before).performClick();
        detail.findViewById(R.id.before).performClick();
        assertEquals(time.format(newest), text(detail.findViewById(R.id.alarm_time)));
        assertFalse(detail.findViewById(R.id.before).isEnabled());
        assertTrue(detail.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void detailClosedBeforeItsWakeupsArriveGetsNone() throws Exception {
        add(at(2021, 0, 5, 7, 0), 0, 30);
        MainActivity activity = start();
        RecyclerView list = historyTab(activity).findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        List<Throwable> errors = new ArrayList<>();
        // RxJava sends errors that no subscriber can take to this handler, so the list shows
        // whether the dismissed dialog's query still tried to deliver.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Runs the show transaction now, so the fragment can be found and dismissed before its
            // rows arrive.
            activity.getSupportFragmentManager().executePendingTransactions();
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryDetailFragment")).dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
            // Waits up to 50 rounds of 20 ms, about one second, for a late error, and stops at the
            // first one.
            for (int i = 0; i < 50 && errors.isEmpty(); i++) {
                idle();
                Thread.sleep(20);
            }
        } finally {
            // null restores RxJava's default error handling for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing with an empty list prints any caught errors when it fails.
        assertEquals(new ArrayList<>(), errors);
    }

    /** What the view draws: where the line starts, its dashed part ends, it ends; the circle. */
    private static final class Drawn extends Canvas {
        int start;
        int mid;
        int end;
        int circle;
        int fill;

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // A horizontal line drawn with a path effect is the dashed part: its x0 is the line's
            // start and its x1 the end of the dashed part.
            if (y0 == y1 && paint.getPathEffect() != null) {
                start = (int) x0;
                mid = (int) x1;
            } else if (y0 == y1) {
                // The solid line keeps the dashed part's start if one was recorded; without one,
                // mid stays 0 and the solid line's own x0 is the start.
                start = mid == 0 ? (int) x0 : start;
                end = (int) x1;
            }
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            // Only the filled circle counts, and its colour shows on-time green or late red.
            if (paint.getStyle() == Paint.Style.FILL) {
                circle = (int) x;
                fill = paint.getColor();
            }
        }

        /** x at this part of the line, which stands for 40 minutes from x = 14 (radius 12 + 2). */
        int at(double part) {
            // Worked: with end 400, at(0.5) = round(14 + 0.5 × 386) = 207.
            return (int) Math.round(14 + part * (end - 14));
        }
    }

    private static Drawn draw(WakeupWindowView view, int window, int lateness, boolean onTime) {
        // By these tests, window and lateness are in seconds: 1200 is 20 minutes.
        view.setWindow(window, lateness, "07:30", "08:10", onTime);
        Drawn drawn = new Drawn();
        view.onDraw(drawn);
        return drawn;
    }

    @Test
    public void windowAndWakeupArePlacedOnTheLine() {
        WakeupWindowView view = new WakeupWindowView(app, null);
        // A 414 by 96 layout gives onDraw a width; the assertions depend only on relative
        // positions through at().
        view.layout(0, 0, 414, 96);
        // A 20-minute window covers the last half of the 40-minute line, so it starts at 0.5 with
        // no dashed part; 600 s into it puts the circle at 0.5 + 10/40 = 0.75.
        Drawn drawn = draw(view, 1200, 600, true);
        assertEquals(0, drawn.mid);
        assertEquals(drawn.at(0.5), drawn.start, 1);
        assertEquals(drawn.at(0.75), drawn.circle, 1);
        assertEquals(app.getColor(R.color.green), drawn.fill);
        // over 30 minutes: the line is full, its first quarter dashed
        drawn = draw(view, 2400, 1200, false);
        // 2400 s is 40 minutes, so the line starts at x 14 and its dashed part ends at 0.25;
        // lateness 1200 s lands at 20/40 = 0.5.
        assertEquals(14, drawn.start);
        assertEquals(drawn.at(0.25), drawn.mid, 1);
        assertEquals(drawn.at(0.5), drawn.circle, 1);
        // onTime false gives the red fill.
        assertEquals(app.getColor(R.color.red), drawn.fill);
        // woken over 30 minutes before the alarm: the circle is pinned in the dashed part
        assertEquals(drawn.at(0.125), draw(view, 2400, 300, false).circle, 1);
    }

    @Test
    public void recycledRowWithAShortWindowLosesTheDashedPart() {
        WakeupWindowView view = new WakeupWindowView(app, null);
        view.layout(0, 0, 414, 96);
        // The first draw, with a 40-minute window, has a dashed part. The second, with 20 minutes,
        // must draw none, so mid stays 0 and the line starts at half.
        draw(view, 2400, 600, true);
        Drawn drawn = draw(view, 1200, 600, true);
        assertEquals(0, drawn.mid);
        assertEquals(drawn.at(0.5), drawn.start, 1);
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsRows() throws Exception {
        // The folder is made first, since openOrCreateDatabase does not create missing parent
        // folders.
        app.getDatabasePath("wakeupwell.db").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wakeupwell.db"), null);
        v1.execSQL("CREATE TABLE wakeup (_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_timestamp INTEGER NOT NULL, "
                + "wakeup_timestamp INTEGER NOT NULL, stop_timestamp INTEGER, wakeup_window INTEGER NOT NULL, trigger_value REAL)");
        // Row 7 holds NULL in both nullable columns, to show nulls survive the upgrade.
        v1.execSQL("INSERT INTO wakeup VALUES (3, 2000, 1000, 2500, 30, 1.5), (7, 4000, 4000, NULL, 20, NULL)");
        // Version 1 is stored in the file, so the app's database must upgrade from there when it
        // first opens the file.
        v1.setVersion(1);
        v1.close();
        String rows = "";
        // This is the first database access after the old file is in place, so it is the one that
        // opens and upgrades it.
        for (WakeupData row : offMain(() -> MobileApp.appComponentFrom(app).getDatabase().getWakeupDao().getAllWakeups().blockingGet())) {
            rows += row.getRowId() + " " + row.getAlarmTimestamp() + " " + row.getWakeupTimestamp() + " "
                    + row.getStopTimestamp() + " " + row.getWakeupWindow() + " " + row.getTriggerValue() + ";";
        }
        // Row 7, with alarm 4000, comes before row 3, with 2000: the list is ordered newest alarm
        // first.
        assertEquals("7 4000 4000 null 20 null;3 2000 1000 2500 30 1.5;", rows);
        assertEquals(8, add(5000, 0, 10).getRowId()); // new wake-ups continue the old numbering
    }
}
