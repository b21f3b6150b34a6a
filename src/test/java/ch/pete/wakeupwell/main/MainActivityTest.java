/*
 * Starts the main activity through its full lifecycle and checks the first screen. The toolbar
 * title must be the app name, and the tab row must hold exactly two tabs.
 */
package ch.pete.wakeupwell.main;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import ch.pete.wakeupwell.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMainScreenWithCalendarAndHistoryTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so that work posted during setup has run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        // Tab order matters: index 0 must be the calendar tab and index 1 the history tab.
        assertEquals(activity.getString(R.string.calendar), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.history), tabs.getTabAt(1).getText().toString());
    }
}
