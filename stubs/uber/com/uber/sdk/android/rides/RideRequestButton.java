/*
 * Stand-in for com.uber.sdk.android.rides.RideRequestButton of the Uber Android SDK (a ride
 * service; not served). A plain Button labelled "Ride there". It asks Uber for nothing:
 * loadRideInformation reports to the callback, on the main looper, that the ride information is
 * loaded once a session and ride parameters with a pickup point are set, and an error otherwise.
 */
package com.uber.sdk.android.rides;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.uber.sdk.core.client.ServerTokenSession;

public class RideRequestButton extends Button {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServerTokenSession session;
    private RideParameters rideParameters;
    private RideRequestButtonCallback callback;

    public RideRequestButton(Context context) {
        this(context, null);
    }

    public RideRequestButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RideRequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Ride there");
    }

    public void setSession(ServerTokenSession session) {
        this.session = session;
    }

    public void setRideParameters(RideParameters rideParameters) {
        this.rideParameters = rideParameters;
    }

    public void setCallback(RideRequestButtonCallback callback) {
        this.callback = callback;
    }

    public void loadRideInformation() {
        final ServerTokenSession session = this.session;
        final RideParameters rideParameters = this.rideParameters;
        final RideRequestButtonCallback callback = this.callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (session == null) {
                    callback.onError(new IllegalStateException("No session set to load ride information with"));
                } else if (rideParameters == null || rideParameters.getPickupLatitude() == null
                        || rideParameters.getPickupLongitude() == null) {
                    // Both failures come through onError(Throwable). The stub never calls
                    // onError(ApiError), which the SDK uses for errors that Uber's API reports.
                    callback.onError(new IllegalStateException("A pickup location is needed to load ride information"));
                } else {
                    callback.onRideInformationLoaded();
                }
            }
        });
    }
}
