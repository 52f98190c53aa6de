/*
 * Stand-in for com.mapbox.services.android.navigation.ui.v5.NavigationLauncher of the Mapbox
 * Navigation UI SDK, whose navigation screen draws on the Maps SDK's native renderer (cannot load
 * on a JVM). No navigation screen opens; it keeps the options of the last start.
 */
package com.mapbox.services.android.navigation.ui.v5;

import android.app.Activity;

public class NavigationLauncher {

    private static NavigationLauncherOptions lastOptions;

    public static void startNavigation(Activity activity, NavigationLauncherOptions options) {
        lastOptions = options;
    }
}
