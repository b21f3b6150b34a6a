// Stand-in for android.support.wearable.activity.ConfirmationActivity of the Wearable Support
// Library (com.google.android.support:wearable, not served by a registry): shows the message with
// a mark for the animation type and closes itself after a moment.
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private static final long DISPLAY_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);

        TextView mark = new TextView(this);
        mark.setGravity(Gravity.CENTER);
        mark.setTextSize(40);
        // Shows a text mark where the library's activity plays an animation, and always closes
        // after a fixed second.
        mark.setText(type == OPEN_ON_PHONE_ANIMATION ? "\u2197" : "\u2713");
        mark.setTextColor(Color.GREEN);
        layout.addView(mark);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, DISPLAY_MILLIS);
    }
}
