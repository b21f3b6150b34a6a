/*
 * A grid cell for one calendar day that adds the day's event list and its year, month and day to
 * the base position and title. The adapter draws its stripe bar from the events, and the fragment
 * chooses a snackbar, a detail dialog or a day dialog by the number of events.
 */
package ch.pete.wakeupwell.calendar;

import ch.pete.wakeupwell.library.data2.WakeupData;

import java.util.List;

/**
 * Represents one day of the calendar with its events
 */
public class EventDayItem extends CalendarItem {

    /**
     * The list is kept as passed in. An empty list marks a day without events. The adapter and
     * fragment call size() on it.
     */
    private final List<WakeupData> events;

    private final int day;

    private final int month;

    private final int year;

    public EventDayItem(int position, List<WakeupData> events, int year, int month, int day, String title) {
        super(position, title);
        this.events = events;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // super.equals already checks the class, title, position and message before the day fields
        // are compared.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        EventDayItem other = (EventDayItem) obj;
        if (day != other.day)
            return false;
        if (events == null) {
            if (other.events != null)
                return false;
        } else if (!events.equals(other.events))
            return false;
        if (month != other.month)
            return false;
        if (year != other.year)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Extends the parent hash with the same fields that equals adds.
        int result = super.hashCode();
        result = prime * result + day;
        result = prime * result + ((events == null) ? 0 : events.hashCode());
        result = prime * result + month;
        result = prime * result + year;
        return result;
    }

    /**
     * @return the day
     */
    public final int getDay() {
        return day;
    }

    /**
     * @return the month
     */
    public final int getMonth() {
        return month;
    }

    /**
     * @return the events
     */
    public final List<WakeupData> getEvents() {
        return events;
    }

    /**
     * @return the year
     */
    public final int getYear() {
        return year;
    }

}
