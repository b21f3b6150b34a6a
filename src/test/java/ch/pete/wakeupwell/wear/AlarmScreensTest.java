/*
 * Drives the watch app from its start screen. It covers creating an alarm in the three-page
 * editor, confirming or cancelling it, and toggling, editing and deleting it from the list. It
 * also covers switching to settings and the premium lock on the wake-up window page. Screens are
 * never launched for real: each helper takes the next intent that main recorded, checks its target
 * and builds that activity from it, so calls must follow the app's own order of launches. Alarms
 * go through the DAO on a background thread via offMain. The local idle and waitFor advance the
 * main looper and sleep briefly so that background work can land.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import alarm.AlarmDao;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity;
import ch.pete.wakeupwell.wear.editalarm.ConfirmActivity;
import ch.pete.wakeupwell.wear.editalarm.EditActivity;
import ch.pete.wakeupwell.wear.editalarm.TimeFragment;
import ch.pete.wakeupwell.wear.editalarm.TimeWindowFragment;
import ch.pete.wakeupwell.wear.editalarm.ViewPagerDotsPageIndicator;
import ch.pete.wakeupwell.wear.main.MainActivity;
import common.Utils;
import model.Alarm;
import screens.NavigationAdapter;
import y1.TimeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static ch.pete.wakeupwell.TestSupport.offMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watch's alarm list, editor and confirm screens from the watch's start, and their rules. */
@RunWith(WatchTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class AlarmScreensTest {

    /**
     * Weekday setters in Monday-first order. Index i matches days[i] in the calendar test and
     * week[i] in alarm, so a week array reads Monday to Sunday.
     */
    private static final List<BiConsumer<Alarm, Boolean>> SETTERS = Arrays.asList(Alarm::setMon, Alarm::setTue,
            Alarm::setWed, Alarm::setThu, Alarm::setFri, Alarm::setSat, Alarm::setSun);

    @Test
    public void editorTakesTimeAndWeekdaysAndLeavingAsksToConfirm() throws Exception {
        MainActivity main = WatchStart.startMain();
        main.findViewById(R.id.new_layout).performClick();
        ActivityController<EditActivity> edit = open(main, EditActivity.class);
        ViewPager pager = edit.get().findViewById(R.id.viewPager);
        View dots = edit.get().findViewById(R.id.pageIndicator);
        assertEquals(3, pager.getAdapter().getCount());
        ViewPagerDotsPageIndicator indicator = (ViewPagerDotsPageIndicator) dots;
        // Three pages give three dots, each taking one spacing of width.
        assertEquals(3 * (int) indicator.getDotSpacing(), dots.getWidth());
        // The first page is selected, so the first dot uses the selected colour and the rest the
        // plain one. The following assertions show each setter recolours only its own dots.
        assertEquals(Arrays.asList(indicator.getDotColorSelected(), indicator.getDotColor(), indicator.getDotColor()),
                dotColours(dots));
        indicator.setDotColor(Color.RED);
        assertEquals(Arrays.asList(indicator.getDotColorSelected(), Color.RED, Color.RED), dotColours(dots));
        indicator.setDotColorSelected(Color.GREEN);
        assertEquals(Arrays.asList(Color.GREEN, Color.RED, Color.RED), dotColours(dots));

        WearableListView wheel = page(edit, TimeFragment.class).findViewById(R.id.list);
        // 7 * 60 + 30 is 450 minutes, that is 07:30. positionOf maps it to its wheel row, and the
        // wait lets the scroll settle on that row.
        int position = ((TimeAdapter) wheel.getAdapter()).positionOf(7 * 60 + 30);
        wheel.scrollToPosition(position);
        waitFor(() -> wheel.getCentralPosition() == position);
        // Page 2 holds the weekday toggles.
        pager.setCurrentItem(2, false);
        idle();
        edit.get().findViewById(R.id.img_mon).performClick();
        edit.get().findViewById(R.id.img_wed).performClick();
        // away on the first page the weekdays' view goes; the new one keeps the days and takes taps
        pager.setCurrentItem(0, false);
        idle();
        pager.setCurrentItem(2, false);
        idle();
        // Friday is tapped on the recreated view. A saved alarm reading Mon Wed Fri shows that
        // both the earlier taps and this one survived.
        edit.get().findViewById(R.id.img_fri).performClick();

        Alarm saved = leave(main, edit);
        // Id 0 marks an alarm that is not yet stored.
        assertEquals(0, saved.getId());
        assertEquals(7 * 60 + 30, saved.getTime());
        assertEquals("Mon Wed Fri", saved.weekdays(main).toString());
    }

    @Test
    public void confirmShowsTheNewAlarmAndStoresItInTheList() throws Exception {
        MainActivity main = WatchStart.startMain();
        main.findViewById(R.id.new_layout).performClick();
        ActivityController<ConfirmActivity> confirm = confirmOf(leave(main, open(main, EditActivity.class)));
        // The new alarm defaults to 07:00, a 30-minute window and no weekdays, which is shown as
        // Once.
        assertEquals(Arrays.asList("Save alarm?", Utils.formatTime(7 * 60), "30 minutes", "Once"),
                ScreenDump.texts(confirm.get().findViewById(R.id.title).getRootView()).subList(0, 4));

        confirm.get().findViewById(R.id.confirm_button).performClick();
        // Confirming writes in the background, so the test waits for the screen to finish and for
        // the list to show the row.
        waitFor(() -> confirm.get().isFinishing());
        RecyclerView list = main.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList(Utils.formatTime(7 * 60), "Once"), ScreenDump.texts(list.getChildAt(0)).subList(0, 2));
        assertEquals(7 * 60, alarms().get(0).getTime());
    }

    @Test
    public void listSwitchesEditsDeletesAndLeadsToSettings() throws Exception {
        // A stored, active 07:30 alarm with a 30-minute window and no days.
        Alarm stored = store(7 * 60 + 30, 30);
        MainActivity main = WatchStart.startMain();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        CompoundButton active = list.getChildAt(0).findViewById(R.id.alarm_active);
        assertTrue(active.isChecked());
        active.performClick();
        // Each toggle is checked against the stored row, which updates asynchronously.
        waitFor(() -> !offMain(() -> dao().get(stored.getId())).getActive());
        list.getChildAt(0).findViewById(R.id.alarm_active).performClick();
        waitFor(() -> offMain(() -> dao().get(stored.getId())).getActive());

        list.getChildAt(0).performClick();
        // A plain tap opens the editor with the alarm's id as ALARM_ID; a long tap asks to delete
        // it.
        assertEquals(stored.getId(), shadowOf(main).getNextStartedActivity().getLongExtra("ALARM_ID", 0));
        list.getChildAt(0).performLongClick();
        ActivityController<ConfirmActivity> delete = open(main, ConfirmActivity.class);
        assertEquals("Delete alarm?", ((TextView) delete.get().findViewById(R.id.title)).getText().toString());
        delete.get().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(alarms().isEmpty());

        WearableNavigationDrawerView drawer = main.findViewById(R.id.top_navigation_drawer);
        // The drawer switches between the alarm list and the settings list, with only one shown at
        // a time. This is checked in both directions and again on a second switch to settings.
        drawer.setCurrentItem(NavigationAdapter.Companion.settingsPosition(), false);
        idle();
        assertTrue(main.findViewById(R.id.settings_list).isShown());
        assertFalse(list.isShown());
        drawer.setCurrentItem(NavigationAdapter.Companion.alarmListPosition(), false);
        idle();
        assertTrue(list.isShown());
        assertFalse(main.findViewById(R.id.settings_list).isShown());
        drawer.setCurrentItem(NavigationAdapter.Companion.settingsPosition(), false);
        idle();
        assertFalse(list.isShown());
    }

    /** Without premium the window page is covered and keeps 30 minutes; bought meanwhile, it turns. */
    @Test
    public void windowPageStaysLockedWithoutPremium() throws Exception {
        // The alarm is stored with a 20-minute window, yet leaving the locked editor hands over
        // 30.
        store(7 * 60, 20);
        MainActivity main = WatchStart.startMain();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        ActivityController<EditActivity> edit = open(main, EditActivity.class);
        View page = page(edit, TimeWindowFragment.class);
        WearableListView wheel = page.findViewById(R.id.list);
        // Without premium an overlay covers the window wheel. A 150-pixel upward drag leaves the
        // wheel where it was, and a tap opens the purchase screen.
        assertEquals(View.VISIBLE, page.findViewById(R.id.disable_overlay).getVisibility());
        int locked = wheel.getCentralPosition();
        drag(page, -150);
        assertEquals(locked, wheel.getCentralPosition());
        drag(page, 0);
        assertEquals(AskPurchaseActivity.class.getName(),
                shadowOf(edit.get()).getNextStartedActivity().getComponent().getClassName());
        // The handed-over window is 30, not the stored 20.
        assertEquals(30, leave(main, edit).getWakeupWindow());

        list.getChildAt(0).performClick();
        edit = open(main, EditActivity.class);
        page = page(edit, TimeWindowFragment.class);
        // Premium bought while the editor is open is picked up on resume. After that, the same
        // drag moves the wheel off 30.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.key_boolean_premium), true).commit();
        edit.pause().resume();
        drag(page, -150);
        assertNotEquals(30, leave(main, edit).getWakeupWindow());
    }

    @Test
    public void alarmDaysFollowCalendarAndReadMondayFirst() {
        Context context = RuntimeEnvironment.getApplication();
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        // Setting one weekday must make hasDay true for its Calendar constant and false for the
        // other six.
        for (int i = 0; i < 7; i++) {
            Alarm alarm = new Alarm();
            SETTERS.get(i).accept(alarm, true);
            for (int j = 0; j < 7; j++) {
                assertEquals("set " + i + " day " + days[j], i == j, alarm.hasDay(days[j]));
            }
        }
        Alarm alarm = new Alarm();
        assertEquals("Once", alarm.weekdays(context).toString());
        // The days are set in Sunday, Monday, Friday order but read Monday first.
        alarm.setSun(true);
        alarm.setMon(true);
        alarm.setFri(true);
        assertEquals("Mon Fri Sun", alarm.weekdays(context).toString());
    }

    /** Cancel writes nothing; confirming a stored alarm updates its row instead of adding one. */
    @Test
    public void confirmSaveUpdatesAStoredAlarmOnlyOnConfirm() throws Exception {
        Alarm stored = store(6 * 60, 30);
        // Only the in-memory copy changes; the row keeps 06:00 until the change is confirmed.
        stored.setTime(8 * 60);
        stored.setTue(true);
        ActivityController<ConfirmActivity> cancel = confirmOf(stored);
        cancel.get().findViewById(R.id.cancel_button).performClick();
        assertTrue(cancel.get().isFinishing());
        idle();
        // Cancel finished the screen without writing, so the stored time is still 06:00.
        assertEquals(6 * 60, alarms().get(0).getTime());
        ActivityController<ConfirmActivity> confirm = confirmOf(stored);
        confirm.get().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> confirm.get().isFinishing());

        List<Alarm> rows = alarms();
        assertEquals(1, rows.size());
        // The same id with the new time and Tuesday shows an update in place, not a second row.
        assertEquals(stored.getId(), rows.get(0).getId());
        assertEquals(8 * 60, rows.get(0).getTime());
        assertTrue(rows.get(0).hasDay(Calendar.TUESDAY));
    }

    @Test
    public void alarmDaoStoresReadsUpdatesAndDeletesEveryColumn() {
        // Two alarms that differ in every column, including a null name for b.
        Alarm a = alarm(9 * 60, 15, false, "a", true, false, true, false, true, false, true);
        Alarm b = alarm(6 * 60, 40, true, null, false, true, false, true, false, true, false);
        a.setId(offMain(() -> dao().insert(a)));
        b.setId(offMain(() -> dao().insert(b)));
        assertNotEquals(a.getId(), b.getId());
        // getAll returns the 06:00 alarm b before the 09:00 alarm a, the reverse of insertion
        // order.
        assertEquals(Arrays.asList(row(b), row(a)), rows(alarms()));

        Alarm changed = alarm(5 * 60, 10, true, "c", false, true, false, true, false, true, false);
        changed.setId(a.getId());
        // offMain needs a result, so update and delete return a dummy true.
        offMain(() -> { dao().update(changed); return true; });
        assertEquals(row(changed), row(offMain(() -> dao().get(a.getId()))));
        offMain(() -> { dao().delete(b); return true; });
        assertEquals(Arrays.asList(row(changed)), rows(alarms()));
    }

    /** Starts the screen main asked for last. */
    private static <T extends android.app.Activity> ActivityController<T> open(MainActivity main, Class<T> type)
            throws Exception {
        // Takes the next recorded intent and fails unless it targets type. It then builds that
        // activity through setup and drains the looper.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Leaves the editor; main then asks to confirm the alarm it hands over. */
    private static Alarm leave(MainActivity main, ActivityController<EditActivity> edit) throws Exception {
        // The back press and the editor's full exit must both run before main's confirm intent is
        // looked for.
        edit.get().onBackPressed();
        edit.pause().stop().destroy();
        idle();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The alarm the confirm screen would show, as handed over in its ALARM extra.
        return confirm.getParcelableExtra("ALARM");
    }

    private static ActivityController<ConfirmActivity> confirmOf(Alarm alarm) throws Exception {
        // Builds the confirm screen directly with the alarm in ALARM, skipping the list and the
        // editor.
        ActivityController<ConfirmActivity> confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class).putExtra("ALARM", alarm)).setup();
        idle();
        return confirm;
    }

    /** The editor page of the given fragment, laid out. */
    private static View page(ActivityController<EditActivity> edit, Class<?> type) throws Exception {
        for (Fragment fragment : edit.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                WearableListView wheel = fragment.getView().findViewById(R.id.list);
                // A wheel without a central position is not laid out yet, so the page is returned
                // only once it has one.
                waitFor(() -> wheel.getCentralPosition() != RecyclerView.NO_POSITION);
                return fragment.getView();
            }
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError(type + " not shown");
    }

    /** The colours of the dots drawn, their shadows left out. */
    private static List<Integer> dotColours(View dots) {
        List<Integer> colours = new ArrayList<>();
        // Draws into a Canvas that only records circles. Dots drawn with a shader are left out, so
        // each dot counts once.
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (paint.getShader() == null) {
                    colours.add(paint.getColor());
                }
            }
        });
        return colours;
    }

    /** A finger down in the middle, moved by dy, lifted; dy 0 is a tap. */
    private static void drag(View view, int dy) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // A drag from the centre: down, then five moves each a fifth of dy and 10 ms apart, then
        // up at 60 ms. With dy -150 the finger passes y - 30, y - 60 and so on up to y - 150.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Twenty idles give any settle or fling a second of looper time.
        for (int i = 0; i < 20; i++) idle();
    }

    private static void idle() throws Exception {
        // Advances 50 ms of looper time plus 10 ms of real sleep, so tasks on background threads
        // also get to run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(10);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Runs at most 200 rounds, about 10 seconds of looper time, before failing with timed out.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static AlarmDao dao() {
        return WearableApp.getWearComponent(RuntimeEnvironment.getApplication()).database().alarmDao();
    }

    private static List<Alarm> alarms() {
        // Waits off the main thread for the first list the DAO's stream emits.
        return offMain(() -> dao().getAll().blockingFirst());
    }

    private static Alarm store(int time, int window) {
        // An active, unnamed alarm with no weekdays.
        Alarm alarm = alarm(time, window, true, null, false, false, false, false, false, false, false);
        alarm.setId(offMain(() -> dao().insert(alarm)));
        return alarm;
    }

    private static Alarm alarm(int time, int window, boolean active, String name, boolean... week) {
        Alarm alarm = new Alarm();
        alarm.setTime(time);
        alarm.setWakeupWindow(window);
        alarm.setActive(active);
        alarm.setName(name);
        // Reads exactly seven flags, Monday first; passing fewer throws.
        for (int i = 0; i < 7; i++) {
            SETTERS.get(i).accept(alarm, week[i]);
        }
        return alarm;
    }

    /** Every stored column of an alarm. */
    private static String row(Alarm alarm) {
        // Lists id, active flag, name, time and window, then one digit per day in Calendar order
        // from Sunday to Saturday. For alarm a, whose flags are Monday, Wednesday, Friday and
        // Sunday, the digits are 1101010.
        StringBuilder row = new StringBuilder(alarm.getId() + " " + alarm.getActive() + " " + alarm.getName()
                + " " + alarm.getTime() + " " + alarm.getWakeupWindow() + " ");
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            row.append(alarm.hasDay(day) ? 1 : 0);
        }
        return row.toString();
    }

    private static List<String> rows(List<Alarm> alarms) {
        return alarms.stream().map(AlarmScreensTest::row).collect(Collectors.toList());
    }
}
