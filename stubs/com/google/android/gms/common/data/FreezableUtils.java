// Stand-in for com.google.android.gms.common.data.FreezableUtils (play-services-base, not on the
// class path).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    /** Copies every entry out of a buffer, so the list stays usable after the buffer is released. */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (E entry : iterable) {
            frozen.add(entry.freeze());
        }
        return frozen;
    }
}
