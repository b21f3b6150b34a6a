/*
 * Switches an ImageButton between enabled and disabled and loads the icon fresh each time. When
 * disabled, the icon is tinted a flat grey and made mostly transparent, so the button looks
 * inactive.
 */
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
        // mutate gives this drawable its own state, so the filter and alpha do not change other
        // drawables loaded from the same resource.
        Drawable mutableDrawable = drawable.mutate();
        mutableDrawable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_IN);
        // Alpha runs from 0 to 255, so 76 leaves about 30 percent opacity.
        mutableDrawable.setAlpha(76);
        return mutableDrawable;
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
