// Stand-in for android.support.wearable.complications.ComplicationText of the Wearable Support
// Library (not served): a text shown in a complication; only plain texts are made here.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
    private final CharSequence text;

    private ComplicationText(CharSequence text) {
        this.text = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    /** The text as shown at the given time (plain texts do not change with time). */
    public CharSequence getText(Context context, long dateTimeMillis) {
        return text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
