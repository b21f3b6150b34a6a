/*
 * Base fragment for the settings screens. Subclasses register preferences in onCreate after
 * calling super, which must run first because it fetches the sync store and subscribes to
 * SharedPreferences changes. Each user edit goes through one change listener into
 * applyPreferenceValue. That method first pushes the value to the matching syncable preference,
 * then refreshes the summary from the preference type and its stored spec. Changes to syncable
 * keys that arrive through SharedPreferences are copied back into the displayed widgets. onDestroy
 * unsubscribes and drops the sync store.
 */
package ch.pete.wakeupwell.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ChangeListener;
import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.sync.ContextSyncService;
import ch.pete.wakeupwell.library.sync.SyncablePreference;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/*
Preference functions support to the settings fragments.

It handles value synchronization to SyncService, wear, error handling and update of displayed
summary etc.
 */
public class SendToWearPreferenceFragment extends PreferenceFragment {


    /**
     * Only keys the sync store knows are mirrored, and widgets are updated by type. Missing values
     * read as false or 0. Any other non-null preference type is reported rather than thrown.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            //reflect synchronized values in the displayed preferences
            if (syncManager != null && syncManager.isSyncable(key)) {
                // findPreference returns null for keys not on this screen, and those keys are
                // skipped.
                final Preference p = findPreference(key);
                if (p instanceof CheckBoxPreference) {
                    ((CheckBoxPreference) p).setChecked(prefs.getBoolean(key, false));
                } else if (p instanceof SwitchPreference) {
                    ((SwitchPreference) p).setChecked(prefs.getBoolean(key, false));
                } else if (p instanceof IntegerListPreference) {
                    ((IntegerListPreference) p).setIntegerValue(prefs.getInt(key, 0));
                } else if (p instanceof TimePreference) {
                    // The value is minutes since midnight, so 450 is shown as 7:30.
                    final int minutes = prefs.getInt(key, 0);
                    ((TimePreference) p).setFromMinutes(minutes);
                } else if (p != null) {
                    FirebaseCrashlytics.getInstance()
                            .recordException(new IllegalArgumentException("Not supported preference " + p + ", key: " + key));
                }
            }
        }
    };

    /**
     * Holds the spec for each registered preference; applyPreferenceValue skips the summary and
     * returns false for any preference missing here.
     */
    private final Map<Preference, PreferenceSpec> rules = new HashMap<>();
    private final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object value) {
            // A false result stops Android from saving the new value. The sync push inside
            // applyPreferenceValue has already run before that result is decided.
            return applyPreferenceValue(preference, value, true);
        }
    };
    /**
     * Set in onCreate and cleared in onDestroy; applyPreferenceValue dereferences it, so values
     * can only be applied between those two calls.
     */
    private ContextSyncService syncManager;

    /**
     * The listener is attached before the spec is stored. The stored value is read as stored, 0 when
     * there is none, and it is also pushed to sync once at registration.
     */
    private void registerPreference(final Preference preference, final Class dataType, final String format, final Integer minValue,
            final Integer maxValue) {
        preference.setOnPreferenceChangeListener(changeListener);
        rules.put(preference, new PreferenceSpec(dataType, format, minValue, maxValue));
        //set initial summary
        final Object stored = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getAll().get(preference.getKey());
        applyPreferenceValue(preference, stored != null ? stored : 0, false);
    }

    /*
    1. Sync to wear
    2. Update summary
     */
    @SuppressWarnings({"PMD.NPathComplexity", "PMD.CyclomaticComplexity", "PMD.NcssMethodCount"})
    private boolean applyPreferenceValue(final Preference preference, final Object value, final boolean isChangeEvent) {

        //sync to wear
        final SyncablePreference syncablePreference = syncManager.getPreference(preference.getKey());
        // Only keys known to the sync store are pushed. A String is handed over to be parsed by
        // the syncable preference, and any other boxed value is set directly.
        if (syncablePreference != null) {
            if (String.class.equals(value.getClass())) {
                syncablePreference.setValueFromString((String) value);
            } else {
                syncablePreference.setValue(value);
            }
        }

        //update summary
        if (!isAdded()) { // fragment not attached
            return false;
        }
        final Activity activity = getActivity();
        if (activity == null) { // fragment not attached
            return false;
        }
        final PreferenceSpec spec = rules.get(preference);
        if (spec == null) { // preference was not registered
            return false;
        }

        // The summary logic below works on the string form, so an Integer 10 becomes "10" for
        // findIndexOfValue.
        final String stringValue = value.toString();
        // Simply set the preference's summary to its value
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            // findIndexOfValue returns -1 when the value is not among the entry values, and the
            // summary is then cleared.
            int idx = listPreference.findIndexOfValue(stringValue);
            CharSequence newSummary = null;
            if (idx >= 0) {
                newSummary = listPreference.getEntries()[idx];
            }
            preference.setSummary(newSummary);
        } else if (preference instanceof RingtonePreference) {
            // For ringtone preferences, look up the correct display value using RingtoneManager
            if (TextUtils.isEmpty(stringValue)) {
                // Empty values correspond to 'silent' (no ringtone)
                preference.setSummary(R.string.pref_ringtone_silent);
            } else {
                final Ringtone ringtone = RingtoneManager.getRingtone(
                        preference.getContext(), Uri.parse(stringValue));

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error
                    preference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    final String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        } else if (preference instanceof CheckBoxPreference || preference instanceof SwitchPreference) {
            // nothing to do
        } else if (preference instanceof EditTextPreference) {
            // For int specs the shown text is clamped and written back. With minValue 1, input "0"
            // shows "1"; with maxValue 60, input "90" shows "60". Non-numeric text throws
            // NumberFormatException.
            String formattedValue = stringValue;
            if (spec.dataType.equals(int.class)) {
                int i = Integer.valueOf(stringValue);
                if (spec.minValue != null && i < spec.minValue) {
                    i = spec.minValue; //TODO add other changeListeners?
                    formattedValue = "" + i;
                }
                if (spec.maxValue != null && i > spec.maxValue) {
                    formattedValue = "" + spec.maxValue;
                }
                ((EditTextPreference) preference).setText(formattedValue);
            } else if (spec.dataType.equals(String.class)) {
                // ok
            } else {
                throw new IllegalArgumentException("Unknown dataType " + spec.dataType);
            }
            // The format gets the formatted value as its only argument, so a format "%s min" with
            // the value "5" gives "5 min".
            preference.setSummary(String.format(spec.format, formattedValue));
        } else if (preference instanceof TimePreference) {
            //do nothing
        } else {
            // Any other preference type shows its raw string value.
            preference.setSummary(stringValue);
        }
        return true;
    }

    /**
     * Entry values must already be loaded, and each must parse as an integer. Each label is the
     * plural string for that quantity, with the number filled in.
     */
    void setQuantityEntries(final ListPreference listPreference, final int resId) {
        final Resources resources = getResources();
        CharSequence[] entryValues = listPreference.getEntryValues();
        int len = entryValues.length;
        CharSequence[] entries = new CharSequence[len];
        for (int i = 0; i < len; i++) {
            String entryValue = "" + entryValues[i];
            int quantity = Integer.parseInt(entryValue);
            entries[i] = resources.getQuantityString(resId, quantity, quantity);
        }
        listPreference.setEntries(entries);
    }

    void bindPreference(final Preference preference) {
        // A null dataType and format suit preferences whose summary ignores them, such as lists
        // and checkboxes.
        bindTypedPreference(preference, null, null);
    }

    void bindTypedPreference(final Preference preference, final Class dataType, final String format) {
        registerPreference(preference, dataType, format, null, null);
    }

    void registerPreferenceWithoutRules(final Preference preference) {
        // Stores the spec and the listener but skips the initial summary and sync push that
        // registerPreference performs.
        rules.put(preference, new PreferenceSpec(null, null));
        preference.setOnPreferenceChangeListener(changeListener);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();

        // Subclass registrations run after this super call and rely on the store being set here.
        syncManager = App.commonComponentFrom(getActivity()).getSyncStore();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Paired with the unregister in onDestroy, which must pass this same listener instance.
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public void onDestroy() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        syncManager = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The hosting activity must implement ChangeListener, or the cast throws. It receives this
        // fragment's class name as the screen key.
        super.onResume();
        ((ChangeListener) getActivity()).onKeyChanged(getClass().getSimpleName());
    }

    /**
     * Rules for one preference. dataType and format drive EditTextPreference summaries, and
     * minValue and maxValue clamp int values; any field may be null.
     */
    class PreferenceSpec {
        final Class dataType;
        final String format;
        final Integer minValue;
        final Integer maxValue;

        PreferenceSpec(final Class dataType, final String format) {
            this(dataType, format, null, null);
        }

        PreferenceSpec(final Class dataType, final String format, final Integer minValue, final Integer maxValue) {
            this.dataType = dataType;
            this.format = format;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
    }
}
