/*
 * Builds the general settings screen from pref_general. The time-resolution and snooze-time lists
 * get minute labels chosen by quantity, then each is bound so that its summary shows the selected
 * entry and its stored value goes to the sync store.
 */
package ch.pete.wakeupwell.settings;

import android.os.Bundle;
import android.preference.ListPreference;

import ch.pete.wakeupwell.R;

/*
This fragment shows general preferences only. For
preferences that show up in the settings headers, see
{@link SettingsActivity}.
*/
@SuppressWarnings({"PMD.ClassNamingConventions", "PMD.FormalParameterNamingConventions"})
public class GeneralPreferenceFragment extends SendToWearPreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        ListPreference resolutionPreference = (ListPreference) findPreference(getString(R.string.key_int_time_resolution));
        // An entry value of "5" becomes the minute plural for quantity 5, formatted with that same
        // number.
        setQuantityEntries(resolutionPreference, R.plurals.minute);
        bindPreference(resolutionPreference);

        ListPreference snoozeTimePreference = (ListPreference) findPreference(getString(R.string.key_int_snooze_time));
        setQuantityEntries(snoozeTimePreference, R.plurals.minute);
        bindPreference(snoozeTimePreference);
    }

}
