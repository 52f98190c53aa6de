/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services (a host program on
 * the device, absent here). Names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
