// Stand-in for com.google.android.gms.wearable.PutDataRequest (play-services-wearable cannot run
// without its host): the path and bytes of a data item to put.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * No create, setData or setUrgent here, unlike the real PutDataRequest.
 */
public class PutDataRequest {
    private final Uri uri;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
