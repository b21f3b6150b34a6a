/*
 * Checks that once the main screen has loaded, the alarm list is visible, the progress view is
 * gone and the new-alarm entry is among the texts shown.
 */
package ch.pete.wakeupwell.wear;

import android.view.View;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.wear.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch's start shows the alarm list. */
@RunWith(WatchTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WatchStartTest {

    @Test
    public void startShowsTheAlarmList() throws Exception {
        // startMain returns even if loading timed out, so these visibility checks are what catch a
        // hang.
        MainActivity activity = WatchStart.startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressView).getVisibility());
        assertTrue(ScreenDump.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.new_alarm)));
    }
}
