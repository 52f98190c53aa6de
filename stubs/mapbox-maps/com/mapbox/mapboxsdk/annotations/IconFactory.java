/*
 * Stand-in for com.mapbox.mapboxsdk.annotations.IconFactory of the Mapbox Maps SDK for Android (a
 * native renderer that cannot load on a JVM). It turns a drawable resource into a marker Icon
 * holding its bitmap.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class IconFactory {

    private static final String ICON_ID_PREFIX = "com.mapbox.icons.icon_";
    private static int nextIconId;

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    /**
     * A factory on the application context; icon ids stay unique across factories.
     */
    public static IconFactory getInstance(Context context) {
        // A new factory on every call here, where the SDK hands out one shared instance.
        return new IconFactory(context.getApplicationContext());
    }

    /**
     * A bitmap resource is used as decoded; any other drawable (a vector, say) is drawn into a
     * bitmap of its intrinsic size.
     */
    public Icon fromResource(int resourceId) {
        Drawable drawable = context.getDrawable(resourceId);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        synchronized (IconFactory.class) {
            nextIconId++;
            return new Icon(ICON_ID_PREFIX + nextIconId, bitmap);
        }
    }
}
