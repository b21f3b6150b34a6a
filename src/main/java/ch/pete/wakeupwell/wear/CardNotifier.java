/*
 * Posts, replaces and removes the app's single card under a fixed id, on a high-importance channel
 * created on Android O and later. Every show replaces the previous card and keeps it in memory, so
 * getCard can hand the current one to a foreground service, and removeCard clears both. Tapping a
 * card opens MainActivity or, for the wake-up call, WakeupActivity, and its buttons send
 * TimeAndSensorService actions directly.
 */
package ch.pete.wakeupwell.wear;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.DateFormat;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.wear.main.MainActivity;
import ch.pete.wakeupwell.wear.wakeup.WakeupActivity;

/**
 * The app's card in the notification stream: one notification, whose text tells the state (alarm
 * set, reminder, window running, wake-up call).
 */
class CardNotifier {

    /**
     * Every card uses this id, so each new notification replaces the previous one.
     */
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "cards";

    /**
     * Replaced when a different application context asks; only the synchronized getInstance
     * touches it.
     */
    private static CardNotifier instance;

    private final Context context;
    /**
     * The last notification shown; null before any show and after removeCard.
     */
    private Notification card;

    private CardNotifier(Context context) {
        this.context = context;
        // Notification channels exist only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.cards_channel), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    static synchronized CardNotifier getInstance(Context context) {
        // one per application (a test starts a new one in the same process)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CardNotifier(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationCompat.Builder builder(String text, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // NEW_TASK is needed because the activity is started from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private PendingIntent serviceAction(String action) {
        Intent intent = new Intent(context, TimeAndSensorService.class);
        intent.setAction(action);
        // Snooze and stop differ by action, so they get separate PendingIntents even though both
        // use request code 0.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** @return whether the card can be seen, i.e. notifications are not turned off */
    private boolean show(Notification notification) {
        // Kept even when notifications are off, so getCard still returns it.
        card = notification;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(NOTIFICATION_ID, notification);
        // The card is posted either way; the return value only reports whether it will be visible.
        return manager.areNotificationsEnabled();
    }

    boolean showCard(String text) {
        // Ongoing, so the user cannot swipe it away.
        return show(builder(text, MainActivity.class).setOngoing(true).build());
    }

    /** The reminder that an alarm is set, with the time it rings. */
    void showReminder() {
        String time = DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(AlarmPreferences.getInstance(context).getNextAlarmTimestamp());
        // Not ongoing, unlike the other cards, so it can be dismissed.
        show(builder(context.getString(R.string.alarm_reminder_card, time), MainActivity.class).build());
    }

    /**
     * The wake-up call's card: opens the wake-up screen; snooze (while vibrating) and stop act on
     * the service. A null text shows the wake-up text.
     */
    void showWakeUpCard(String text, boolean vibratorOn) {
        NotificationCompat.Builder builder = builder(text != null ? text : context.getString(R.string.wake_up_call),
                WakeupActivity.class)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM);
        // Snooze is offered only while vibrating; stop is always offered.
        if (vibratorOn) {
            builder.addAction(R.drawable.ic_snooze_black_24dp, context.getString(R.string.snooze),
                    serviceAction(TimeAndSensorService.INTENT_ACTION_SNOOZE_DEACTIVATE));
        }
        builder.addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.stop),
                serviceAction(TimeAndSensorService.INTENT_ACTION_STOP));
        show(builder.build());
    }

    void removeCard() {
        card = null;
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    /** The card shown now, or a plain one when none is shown: what the foreground service shows. */
    Notification getCard() {
        // The plain fallback uses the app name as its text and is not stored, so card stays null.
        return card != null ? card : builder(context.getString(R.string.app_name), MainActivity.class).build();
    }
}
