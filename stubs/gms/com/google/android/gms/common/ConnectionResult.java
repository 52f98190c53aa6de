/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (a host
 * program on the device, absent here). Only the type GoogleApiClient.OnConnectionFailedListener
 * names; the stand-in client's connection does not fail.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
