/*
 * Stand-in for OneSignal's OSNotificationReceivedEvent: the event handed to the foreground
 * notification handler. The stand-in delivers no notifications, so it carries nothing.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {
}
