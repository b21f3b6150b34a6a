// Stand-in for com.google.android.gms.common.data.Freezable (play-services-base, not on the class
// path): an entry of a data buffer that can be copied out before the buffer is released.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
