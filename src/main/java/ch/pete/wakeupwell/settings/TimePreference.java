/*
 * A dialog preference that holds a time of day as hour and minute fields and persists it as one
 * int of minutes since midnight. The dialog shows a TimePicker created in onCreateDialogView and
 * filled in onBindDialogView. Confirming passes the new minute count to the change listener and,
 * if it is accepted, stores it through setTime. The summary shows the time in 12-hour US format.
 */
package ch.pete.wakeupwell.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import ch.pete.wakeupwell.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Preference class, which allows the user to pick a time of day. */
public class TimePreference extends DialogPreference {

    private int hour = 0;
    private int minute = 0;
    /**
     * Created with the dialog view, so it is only usable between onCreateDialogView and the dialog
     * closing.
     */
    private TimePicker timePicker = null;

    public TimePreference(final Context context) {
        this(context, null);
    }

    public TimePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(android.R.string.cancel);
    }

    /**
     * Splits minutes since midnight: 450 gives hour 7 here and minute 30 from minutesOf.
     */
    public static int hoursOf(final int value) {
        return value / 60;
    }

    public static int minutesOf(final int value) {
        return value % 60;
    }

    /* accepts 24hr format: HH:mm, returns 12hr format: hh:mm a */
    private static String formatTime(final String time) {
        final Date date = parseTime(time);
        if (date != null) {
            // "7:30" is shown as "07:30 AM", and input that fails to parse is shown unchanged.
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } else {
            return time;
        }
    }

    /* accepts 24hr format: HH:mm, returns a Date */
    private static Date parseTime(final String dateString) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            return sdf.parse(dateString);
        } catch (final ParseException pe) {
            return null;
        }
    }

    @SuppressWarnings("PMD.LawOfDemeter")
    void setFromMinutes(final int minutes) {
        setTime(hoursOf(minutes), minutesOf(minutes));
    }

    void setTime(final int newHour, final int newMinute) {
        // Persists and notifies only when the time actually changes, so passing the current time
        // does nothing.
        if (newHour != hour || newMinute != minute) {
            hour = newHour;
            minute = newMinute;
            // 7:30 is stored as 450.
            persistInt(toMinutes(hour, minute));
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
            updateSummary();
        }
    }

    void updateSummary() {
        // Minutes are not zero-padded, so 7:05 is built as "7:5", which still parses as 07:05.
        setSummary(formatTime(String.valueOf(hour) + ":" + String.valueOf(minute)));
    }

    @Override
    @SuppressWarnings({"PMD.LawOfDemeter", "PMD.OverridingMethodMustUseSuper", "PMD.UncommentedEmptyMethodBody"})
    protected void onBindDialogView(final View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return timePicker;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            final int newHour = timePicker.getCurrentHour();
            final int newMinute = timePicker.getCurrentMinute();

            // The listener sees the total minutes as an Integer, and a false return leaves the
            // stored time unchanged.
            if (!callChangeListener(toMinutes(newHour, newMinute))) {
                return;
            }

            setTime(newHour, newMinute);
            updateSummary();
        }
    }

    @SuppressWarnings("PMD.LawOfDemeter")
    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is kept as a string and parsed as a minute count in onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        final int value;
        if (restoreValue) {
            if (defaultValue == null) {
                value = getPersistedInt(0);
            } else {
                value = getPersistedInt(0);
            }
        } else {
            // Without restore, the default string must be a decimal minute count, such as "420"
            // for 7:00.
            value = Integer.parseInt((String) defaultValue);
        }
        setTime(hoursOf(value), minutesOf(value));
        updateSummary();
    }

    int toMinutes(final int newHour, final int newMinute) {
        return newHour * 60 + newMinute;
    }
}
