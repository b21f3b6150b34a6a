/*
 * An immutable value that places one cell in the calendar grid by position, with a title and an
 * optional message for the click pop-up. equals and hashCode cover all three fields, while
 * compareTo orders by position alone.
 */
package ch.pete.wakeupwell.calendar;

/**
 * data container for display in the calendar
 */
public class CalendarItem implements Comparable<CalendarItem> {

    /**
     * Message to display in pop-up when the item is clicked
     */
    private final String message;
    /**
     * Title to display in calendar
     */
    private final String title;
    /**
     * Position in the grid
     */
    private final int position;

    public CalendarItem(final int position, final String title) {
        // Items built this way have a null message, so a click on them shows no dialog.
        this(position, title, null);
    }

    public CalendarItem(final int position, final String title, final String message) {
        super();
        this.position = position;
        this.title = title;
        this.message = message;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a CalendarItem never equals an EventDayItem with the same
        // fields, which keeps equality symmetric with the subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CalendarItem other = (CalendarItem) obj;
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        if (position != other.position) {
            return false;
        }
        if (message == null) {
            return other.message == null;
        } else {
            return message.equals(other.message);
        }
    }

    @Override
    public final int compareTo(final CalendarItem another) {
        // Negative, zero or positive as this position is before, equal to or after the other one.
        // Example: positions 10 and 3 give 7.
        return position - another.position;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items get equal hashes.
        int prime = 31;
        int result = 1;
        result = prime * result + (title == null ? 0 : title.hashCode());
        result = prime * result + position;
        result = prime * result + (message == null ? 0 : message.hashCode());
        return result;
    }

    /**
     * @return the position
     */
    public final int getPosition() {
        return position;
    }
}
