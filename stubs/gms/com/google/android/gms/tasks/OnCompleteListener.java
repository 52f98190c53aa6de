/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services (a host
 * program on the device, absent here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
