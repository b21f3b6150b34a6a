// Stand-in for com.google.android.gms.common.api.Api (play-services-base, not on the class path):
// an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
