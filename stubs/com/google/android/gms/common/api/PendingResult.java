// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base, not on the
// class path): the result of a GoogleApiClient-style call. The stand-in runs each call at once, so
// await() hands back the result that is already there.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract R await();
}
