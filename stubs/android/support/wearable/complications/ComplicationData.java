// Stand-in for android.support.wearable.complications.ComplicationData of the Wearable Support
// Library (not served): the data a provider hands to the watch face for one complication.
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;

    private final int type;
    private final ComplicationText shortText;
    private final ComplicationText shortTitle;
    private final Icon icon;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        shortTitle = builder.shortTitle;
        icon = builder.icon;
        tapAction = builder.tapAction;
    }

    public int getType() {
        return type;
    }

    public ComplicationText getShortText() {
        return shortText;
    }

    public ComplicationText getShortTitle() {
        return shortTitle;
    }

    @Override
    public String toString() {
        return "ComplicationData{type=" + type + ", shortText=" + shortText + ", shortTitle=" + shortTitle
                + ", icon=" + (icon != null ? icon.getResId() : null) + ", tapAction=" + tapAction + "}";
    }

    public static final class Builder {
        private final int type;
        private ComplicationText shortText;
        private ComplicationText shortTitle;
        private Icon icon;
        private PendingIntent tapAction;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            this.shortTitle = shortTitle;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public ComplicationData build() {
            // This stub checks only the short-text type. The library's builder checks the required
            // fields of each of its many types, and its class also exposes the icon and tap
            // action.
            if (type == TYPE_SHORT_TEXT && shortText == null) {
                throw new IllegalStateException("Field SHORT_TEXT is required for type " + type);
            }
            return new ComplicationData(this);
        }
    }
}
