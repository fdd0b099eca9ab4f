// Stand-in for Google Play services' ResultCallback under its letter name: a(result) is onResult.
package com.google.android.gms.common.api;

public interface j<R> {

    void a(R result);
}
