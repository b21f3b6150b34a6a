package ch.pete.wakeupwell.settings;

import android.os.Bundle;

import ch.pete.wakeupwell.R;

/*
This fragment shows notification preferences only. For
preferences that show up in the settings headers, see
{@link SettingsActivity}.
*/
@SuppressWarnings({"PMD.ClassNamingConventions", "PMD.FormalParameterNamingConventions"})
public class NotificationPreferenceFragment extends SendToWearPreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);

        // Neither preference gets an initial summary, but both still sync on change and pass
        // through the registered check.
        registerPreferenceWithoutRules(findPreference(getString(R.string.key_boolean_alarm_reminder)));
        registerPreferenceWithoutRules(
                findPreference(getString(R.string.key_int_alarm_reminder_time)));
    }
}
