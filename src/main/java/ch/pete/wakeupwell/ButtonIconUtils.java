package ch.pete.wakeupwell;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

public class ButtonIconUtils {
    public static Drawable dimDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable drawable_mutable = drawable.mutate();
        drawable_mutable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_IN);
        drawable_mutable.setAlpha(76);
        return drawable_mutable;
    }

    public static void setIconEnabled(Context context, boolean enabled, ImageButton imageButton, int iconId) {
        imageButton.setEnabled(enabled);
        Drawable drawable = ContextCompat.getDrawable(context, iconId);
        if (!enabled) {
            drawable = ButtonIconUtils.dimDrawable(drawable);
        }
        imageButton.setImageDrawable(drawable);
    }
}
