/*
 * Lets the user set an alarm with two taps on one list: first a time, then a window length, after
 * which the alarm is marked active and scheduled. Intent extras can preset both values. Two
 * actions skip the picker: one asks TimeAndSensorService to show its notification, and the other
 * deletes the alarm and stops that service. Otherwise the WatchViewStub layout is inflated and a
 * LayoutInflatedListener is given this activity, which handles list clicks.
 */
package ch.pete.wakeupwell.wear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.widget.Toast;

import ch.pete.wakeupwell.R;

public class SetTimeActivity extends Activity implements WearableListView.ClickListener {

    private static final String logTag = SetTimeActivity.class.getSimpleName();

    AlarmPreferences settings;

    WearableListView timeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = AlarmPreferences.getInstance(this);

        Intent intent = this.getIntent();

        // -1 means the extra is absent, and both extras must be present, otherwise neither stored
        // value changes.
        int minutesSinceMidnight = intent.getIntExtra("INTENT_EXTRAS_MINUTES_SINCE_MIDNIGHT", -1);
        int windowMinutes = intent.getIntExtra("INTENT_EXTRAS_WINDOW_MINUTES", -1);
        if (minutesSinceMidnight != -1 && windowMinutes != -1) {
            settings.setMinutesSinceMidnight(minutesSinceMidnight);
            settings.setWindowMinutes(windowMinutes);
        }
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("android.intent.action.SHOW_ALARMS")) {
                Intent serviceIntent = new Intent(this, TimeAndSensorService.class);
                serviceIntent.setAction(TimeAndSensorService.INTENT_ACTION_SHOW_NOTIFICATION);
                startService(serviceIntent);
                // Finishes without inflating the picker and leaves the notification to the
                // service.
                finish();
                return;
            } else if (action.equals("INTENT_ACTION_DELETE")) {
                settings.setAlarmActive(false);
                AlarmScheduler.cancelAlarm(this);
                showConfirmation("" + getText(R.string.alarm_deleted));
                Intent serviceIntent = new Intent(this, TimeAndSensorService.class);
                serviceIntent.setAction(TimeAndSensorService.INTENT_ACTION_STOP);
                startService(serviceIntent);
                return;
            }
        }

        setContentView(R.layout.activity_set_time);
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new LayoutInflatedListener(this));

        AlarmScheduler.updateReminder(false, this);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        Integer tag = (Integer) viewHolder.itemView.getTag();

        final WheelAdapter windowAdapter = new WheelAdapter(this);
        // The adapter type tells the two steps apart: the clickable wheel lists times, and it is
        // replaced here by the window wheel.
        if (timeList.getAdapter() instanceof ClickableWheelAdapter) { // Someone set alarm time
            settings.setMinutesSinceMidnight(tag);

            timeList.setAdapter(windowAdapter);

            int preset = settings.getWindowMinutes();
            int minutesSinceMidnight = settings.getMinutesSinceMidnight();

            // The window preset is capped at the minutes since midnight, e.g. an alarm at 00:15
            // (15) with a stored 30-minute window presets 15. An unpurchased app or an unset
            // window (-1) then falls back to 20.
            if (preset > minutesSinceMidnight) {
                preset = minutesSinceMidnight;
            }
            if (!settings.isPurchased() || preset == -1) {
                preset = 20;
            }

            timeList.scrollToPosition(windowAdapter.getPositionForValue(preset));

        } else { // Someone set window length
            // Without the purchase only 20 minutes is accepted, so any other tapped value is
            // stored as 20 and a toast explains why.
            if (!settings.isPurchased() && tag != 20) {
                settings.setWindowMinutes(20);
                Toast.makeText(this, R.string.change_window_not_purchased, Toast.LENGTH_LONG).show();
            } else {
                settings.setWindowMinutes(tag);
            }
            // The alarm is marked active and scheduled only on this second tap, after both the
            // time and the window are stored.
            settings.setAlarmActive(true);
            AlarmScheduler.scheduleAlarm(this);
            showConfirmation("" + getText(R.string.alarm_set));
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    private void showConfirmation(String message) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.SUCCESS_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
