/*
 * Stand-in for com.google.android.gms.common.api.ResolvableApiException of Google Play services (a
 * host program on the device, absent here). A failure the user can fix on a screen this exception
 * opens; its answer reaches the activity's onActivityResult under the given request code.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {

    private final Intent resolution;

    public ResolvableApiException(int statusCode, String message, Intent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Starts a plain Intent, where Play services sends a PendingIntent by
        // startIntentSenderForResult.
        activity.startActivityForResult(resolution, requestCode);
    }
}
