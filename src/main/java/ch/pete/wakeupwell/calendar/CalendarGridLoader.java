/*
 * Builds the cells of a calendar grid covering the dates stored in the argument bundle, with each
 * day's wakeups queried from the database. loadGrid defers all work until subscription and runs it
 * on the io scheduler; buildGrid walks day by day from the week start on or before "from" until it
 * has passed "to" and finished the week. Each week row gets a label cell first, then one
 * EventDayItem per day, all keyed by a running position in a SparseArray. stepBackOneDay and
 * stepForwardOneDay move the walking Calendar by one day using roll, carrying month and year
 * changes by hand.
 */
package ch.pete.wakeupwell.calendar;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.library.data.ProductRepository;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class CalendarGridLoader {

    /**
     * Read only when the Single is subscribed: "from" and "to" as epoch milliseconds and
     * "num_columns" as an int.
     */
    private final Bundle arguments;

    private final ProductRepository dao;

    public CalendarGridLoader(final Context context, final Bundle arguments) {
        this.arguments = arguments;
        // The DAO is looked up once here and reused for every day queried by later loadGrid
        // subscriptions.
        dao = MobileApp.appComponentFrom(context).getDatabase().getWakeupDao();
    }

    public Single<SparseArray<CalendarItem>> loadGrid(final Context context) {
        // Single.defer delays reading the bundle and building the grid until subscription, and
        // subscribeOn(io) moves that work, including one blocking query per day, off the
        // subscriber's thread.
        return Single.defer(new Callable<SingleSource<? extends SparseArray<CalendarItem>>>() {
            @Override
            public SingleSource<? extends SparseArray<CalendarItem>> call() {
                final Calendar from = Calendar.getInstance();
                from.setTimeInMillis(arguments.getLong("from"));

                final Calendar to = Calendar.getInstance();
                to.setTimeInMillis(arguments.getLong("to"));

                final int numColumns = arguments.getInt("num_columns");

                // buildGrid runs synchronously inside the callable, so the Single emits only once
                // every day has been queried.
                return Single.just(buildGrid(from, to, numColumns, context));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The position parameter receives num_columns from loadGrid, so the first key written is that
     * value, and it grows by one for every label and day cell.
     */
    private SparseArray<CalendarItem> buildGrid(final Calendar from, final Calendar to,
                                                int position, final Context context) {
        final SparseArray<CalendarItem> calendarItems = new SparseArray<>();

        // The week start comes from the default locale, so the column order of the grid follows
        // the device settings.
        final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        final Calendar gridFrom = (Calendar) from.clone();
        final int fromDayOfWeek = gridFrom.get(Calendar.DAY_OF_WEEK);
        int daysToSubtract;
        // Example with firstDayOfWeek MONDAY (2) and from on a SUNDAY (1): 1 + (7 - 2) = 6 days
        // back, landing on the Monday before.
        if (fromDayOfWeek >= firstDayOfWeek) {
            daysToSubtract = fromDayOfWeek - firstDayOfWeek;
        } else {
            daysToSubtract = fromDayOfWeek + (7 - firstDayOfWeek);
        }
        // After this loop gridFrom falls on firstDayOfWeek, which the row logic below relies on to
        // emit a label at the start of every week.
        for (int i = 0; i < daysToSubtract; i++) {
            stepBackOneDay(gridFrom);
        }

        final Calendar day = gridFrom;
        calendarItems.clear();
        // Keeps going past "to" until the next week start is reached, so the final row always
        // holds seven day cells; a day equal to "to" is not before it and so starts no further row
        // if it is a week start.
        while (day.before(to) || day.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);

            // Each row opens with one label cell that takes its own position ahead of the seven
            // days.
            if (day.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek) {
                CalendarItem calendarItem;
                // Example with a 31-day month: a week starting on the 8th gives 8 + 6 = 14, so the
                // label stays empty; a week starting on the 29th gives 35 > 31 and is labeled with
                // the following month; a week starting on the 1st is labeled with its own month.
                if (dayOfMonth + 6 <= day.getActualMaximum(Calendar.DAY_OF_MONTH) && dayOfMonth != 1) {
                    // In the middle of the month
                    calendarItem = new CalendarItem(position, "");
                    position++;
                } else {
                    // Week starts a month or reaches into the next one; add name of the month
                    int month = day.get(Calendar.MONTH);
                    // Only weeks that run over into the next month shift the label forward,
                    // wrapping December to January.
                    if (dayOfMonth != 1) {
                        if (month == Calendar.DECEMBER) {
                            month = Calendar.JANUARY;
                        } else {
                            month++;
                        }
                    }

                    String monthString = "";
                    switch (month) {
                        case Calendar.JANUARY:
                            monthString = context.getString(R.string.jan);
                            break;
                        case Calendar.FEBRUARY:
                            monthString = context.getString(R.string.feb);
                            break;
                        case Calendar.MARCH:
                            monthString = context.getString(R.string.mar);
                            break;
                        case Calendar.APRIL:
                            monthString = context.getString(R.string.apr);
                            break;
                        case Calendar.MAY:
                            monthString = context.getString(R.string.may);
                            break;
                        case Calendar.JUNE:
                            monthString = context.getString(R.string.jun);
                            break;
                        case Calendar.JULY:
                            monthString = context.getString(R.string.jul);
                            break;
                        case Calendar.AUGUST:
                            monthString = context.getString(R.string.aug);
                            break;
                        case Calendar.SEPTEMBER:
                            monthString = context.getString(R.string.sep);
                            break;
                        case Calendar.OCTOBER:
                            monthString = context.getString(R.string.oct);
                            break;
                        case Calendar.NOVEMBER:
                            monthString = context.getString(R.string.nov);
                            break;
                        case Calendar.DECEMBER:
                            monthString = context.getString(R.string.dec);
                            break;
                    }
                    calendarItem = new CalendarItem(position, monthString);
                    position++;
                }
                calendarItems.put(calendarItem.getPosition(), calendarItem);
            }


            // The query key is a yyyy-MM-dd string formatted in Locale.US so the digits are ASCII
            // whatever the device locale.
            final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final Single<List<WakeupData>> wakeupList =
                    dao.getWakeupsOfDay(date.format(day.getTime().getTime()));

            // blockingGet waits on the io thread for that day's query; the cell stores the year,
            // zero-based month, day of month and the day number as its text.
            final CalendarItem calendarItem =
                    new EventDayItem(position, wakeupList.blockingGet(), day.get(Calendar.YEAR), day.get(Calendar.MONTH), dayOfMonth, dayOfMonth + "");

            calendarItems.put(calendarItem.getPosition(), calendarItem);

            // The position is advanced here for the day cell just added, as it was for the label
            // above.
            stepForwardOneDay(day);
            position++;
        }

        return calendarItems;
    }

    /**
     * DAY_OF_MONTH roll wraps within the month without carrying, so on the 1st the month (and on
     * reaching December the year) is rolled back first; then rolling day 1 back wraps it to the
     * last day of the new month, e.g. March 1 becomes February 28 or 29.
     */
    private void stepBackOneDay(final Calendar cal) {
        if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
            cal.roll(Calendar.MONTH, false);
            if (cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                cal.roll(Calendar.YEAR, false);
            }
        }
        cal.roll(Calendar.DAY_OF_MONTH, false);
    }

    /**
     * Rolling the last day of a month forward wraps to the 1st of the same month, so seeing day 1
     * triggers a month roll, and a month roll that lands on January also rolls the year.
     */
    private void stepForwardOneDay(final Calendar cal) {
        cal.roll(Calendar.DAY_OF_MONTH, true);
        if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
            cal.roll(Calendar.MONTH, true);
            if (cal.get(Calendar.MONTH) == Calendar.JANUARY) {
                cal.roll(Calendar.YEAR, true);
            }
        }
    }

}
