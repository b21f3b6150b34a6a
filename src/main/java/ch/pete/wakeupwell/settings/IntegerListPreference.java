/*
 * A list preference whose value lives in SharedPreferences as an int. The string reads and writes
 * of ListPreference are routed through getPersistedInt and persistInt, converting with
 * Integer.parseInt and Integer.toString. Every entry value must parse as an integer. If a new
 * array fails that check, the previous entry values are restored and the NumberFormatException is
 * rethrown.
 */
package ch.pete.wakeupwell.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A {@link android.preference.ListPreference} that stores an {@code int} instead
 * of a String.
 */
@SuppressWarnings({ "PMD.FormalParameterNamingConventions", "PMD.ClassNamingConventions", "PMD.LawOfDemeter" })
public class IntegerListPreference extends ListPreference {
    public IntegerListPreference(final Context context) {
        super(context);
        // No entries are loaded yet, so the check returns at once.
        checkIntegerEntries(null);
    }

    public IntegerListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Entry values given in XML are checked here, and a non-integer value makes construction
        // throw.
        checkIntegerEntries(null);
    }

    public void setIntegerValue(final int value) {
        // The change listener receives an Integer rather than a String; if it refuses, nothing is
        // stored.
        if (callChangeListener(value)) {
            super.setValue(String.valueOf(value));
        }
    }

    @Override
    protected String getPersistedString(final String defaultReturnValue) {
        // Without a default string, Integer.MIN_VALUE is what comes back when nothing is stored,
        // returned as "-2147483648".
        int integerDefaultReturn = Integer.MIN_VALUE;
        if (defaultReturnValue != null) {
            integerDefaultReturn = Integer.parseInt(defaultReturnValue);
        }
        //-TODO error handling, number format etc.
        return Integer.toString(getPersistedInt(integerDefaultReturn));
    }

    @Override
    protected boolean persistString(final String value) {
        // A non-numeric value makes parseInt throw, so nothing is stored.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    public void setEntryValues(final CharSequence[] entryValues) {
        // The old array is captured before the super call so that a rejected array can be undone.
        CharSequence[] oldValues = getEntryValues();
        super.setEntryValues(entryValues);
        checkIntegerEntries(oldValues);
    }

    @Override
    public void setEntryValues(final int entryValuesResId) {
        CharSequence[] oldValues = getEntryValues();
        super.setEntryValues(entryValuesResId);
        checkIntegerEntries(oldValues);
    }

    private void checkIntegerEntries(final CharSequence[] oldValues) {
        CharSequence[] entryValues = getEntryValues();
        if (entryValues == null) {
            return;
        }
        for (CharSequence entry : entryValues) {
            try {
                Integer.parseInt(entry.toString());
            } catch (NumberFormatException e) {
                // reset
                super.setEntryValues(oldValues);
                throw e;
            }
        }
    }
}
