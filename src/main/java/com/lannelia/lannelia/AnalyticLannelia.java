/*
 * Application subclass whose onCreate runs once per process before any activity, so SDK setup
 * placed there is ready for every screen. It initialises the OneSignal push SDK with the
 * application context and an app id, and registers a handler for notifications that arrive in the
 * foreground. It then initialises the Uber SDK for the production environment.
 */
package com.lannelia.lannelia;

import android.app.Application;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.core.client.SessionConfiguration;

public class AnalyticLannelia extends Application
{

    private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

    public void onCreate()
    {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // With true, the device is unsubscribed from push when the user turns off notifications
        // for the app in system settings.
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);

        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
            }
        });
        // The Uber SDK gets one global session configuration here; code that uses it later depends
        // on this having run first.
        UberSdk.initialize(new SessionConfiguration.Builder()
                .setClientId("YOUR_UBER_CLIENT_ID")
                .setServerToken("YOUR_UBER_SERVER_TOKEN")
                .setEnvironment(SessionConfiguration.Environment.PRODUCTION)
                .build()
        );
    }


}
