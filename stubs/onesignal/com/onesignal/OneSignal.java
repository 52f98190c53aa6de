/*
 * Stand-in for the OneSignal push notification SDK (com.onesignal:OneSignal). The real 4.8.12 needs
 * WorkManager, Firebase and Google Play services, which a JVM host does not have. This keeps what the
 * app gives it (context, app id, the user's email, the foreground handler) and sends nothing.
 */
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    /** Called when a notification arrives while the app is in the foreground. */
    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static Context appContext;
    private static String appId;
    private static String email;
    private static boolean unsubscribeWhenDisabled;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;

    private OneSignal() { }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenDisabled = set;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void setEmail(String userEmail) {
        email = userEmail;
    }
}
