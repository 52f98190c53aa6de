/*
 * Stand-in for com.uber.sdk.android.core.UberSdk of the Uber Android SDK (a ride service; not
 * served). It keeps the session configuration the app initialises it with.
 */
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public final class UberSdk {

    private static SessionConfiguration defaultSessionConfiguration;

    private UberSdk() {
    }

    public static void initialize(SessionConfiguration sessionConfiguration) {
        defaultSessionConfiguration = sessionConfiguration;
    }

    public static SessionConfiguration getDefaultSessionConfiguration() {
        return defaultSessionConfiguration;
    }
}
