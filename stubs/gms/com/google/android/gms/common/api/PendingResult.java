/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services (a host
 * program on the device, absent here). Returned by the FusedLocationApi calls, whose callers do not
 * read it; the stand-in's calls have finished when they return.
 */
package com.google.android.gms.common.api;

/**
 * Has no await or result callback, unlike Play services' abstract generic class.
 */
public class PendingResult {
}
