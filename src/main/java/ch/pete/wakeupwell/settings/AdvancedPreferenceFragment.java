/*
 * Builds the advanced settings screen from pref_advanced. The two boolean options only get the
 * shared change listener, while the minutes list gets plural-aware labels and a summary of the
 * chosen entry. The base onCreate must run first, because binding pushes the stored value to the
 * sync store it fetches.
 */
package ch.pete.wakeupwell.settings;

import android.os.Bundle;
import android.preference.ListPreference;

import ch.pete.wakeupwell.R;

/*
This fragment shows advanced preferences only. For
preferences that show up in the settings headers, see
{@link SettingsActivity}.
*/
@SuppressWarnings({"PMD.ClassNamingConventions", "PMD.FormalParameterNamingConventions"})
public class AdvancedPreferenceFragment extends SendToWearPreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_advanced);

        registerPreferenceWithoutRules(findPreference(getString(R.string.key_boolean_stop_alarm_when_not_snoozed)));

        ListPreference listPreference = (ListPreference) findPreference(
                getString(R.string.key_int_stop_alarm_when_not_snoozed_minutes));
        // The labels must exist before binding, because binding reads the summary from the entries
        // array.
        setQuantityEntries(listPreference, R.plurals.minute);
        bindPreference(listPreference);

        registerPreferenceWithoutRules(findPreference(getString(R.string.key_boolean_no_wake_up_call_when_charging)));
    }
}
