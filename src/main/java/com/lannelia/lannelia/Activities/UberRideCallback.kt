/*
 * Receives callbacks from the Uber ride request button and logs both kinds of error under the
 * "Uber api" tag; a successful ride-information load does nothing.
 */
package com.lannelia.lannelia.Activities

import android.util.Log

import com.uber.sdk.android.rides.RideRequestButtonCallback
import com.uber.sdk.rides.client.error.ApiError
import com.uber.sdk.rides.client.error.ClientError

class UberRideCallback : RideRequestButtonCallback {
    override fun onError(apiError: ApiError) {
        // Only the first client error's title is logged; this throws if the list is empty or the
        // title is null.
        val error: ClientError = apiError.clientErrors[0]
        Log.d("Uber api", "api error:" + error.title!!)
    }

    override fun onError(throwable: Throwable) {
        Log.d("Uber api", "api error:" +throwable.localizedMessage)
    }

    override fun onRideInformationLoaded() {
    }
}
