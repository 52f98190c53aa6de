/*
 * Wraps a Volley GET of the lockdown places endpoint; the raw response body goes to the listener,
 * and failures go to the error listener.
 */
package com.lannelia.lannelia.Activities

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class LockdownPlacesRequest(listener: Response.Listener<String>,
                            errorListener: Response.ErrorListener) :
        StringRequest(Request.Method.GET, "http://maps-service.example/v1/get/lockdown/places", listener, errorListener)
