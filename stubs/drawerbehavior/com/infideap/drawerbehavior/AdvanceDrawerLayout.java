/*
 * Stand-in for com.infideap.drawerbehavior.AdvanceDrawerLayout of the drawer-behavior library (not
 * served). A DrawerLayout that, for a drawer side given to useCustomBehavior, shrinks the content
 * view towards the set scale, raises it to the set elevation and rounds its corners to the set
 * radius as that drawer slides open, and undoes it as the drawer closes.
 */
package com.infideap.drawerbehavior;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;
import java.util.Map;

public class AdvanceDrawerLayout extends DrawerLayout {

    private final Map<Integer, Setting> settings = new HashMap<>();
    private float contentRadius;

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Setting setting = settings.get(absoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity));
                View content = contentView();
                if (setting == null || content == null) {
                    return;
                }
                float scale = 1 - (1 - setting.scale) * slideOffset;
                content.setScaleX(scale);
                content.setScaleY(scale);
                content.setElevation(setting.elevation * slideOffset);
                contentRadius = setting.radius * slideOffset;
                content.invalidateOutline();
            }
        });
    }

    public void useCustomBehavior(int gravity) {
        setting(gravity);
        View content = contentView();
        if (content != null) {
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), contentRadius);
                }
            });
            content.setClipToOutline(true);
        }
    }

    public void setViewScale(int gravity, float percentage) {
        setting(gravity).scale = percentage;
    }

    public void setViewElevation(int gravity, float elevation) {
        setting(gravity).elevation = elevation;
    }

    public void setRadius(int gravity, float radius) {
        setting(gravity).radius = radius;
    }

    private Setting setting(int gravity) {
        int side = absoluteGravity(gravity);
        Setting setting = settings.get(side);
        if (setting == null) {
            setting = new Setting();
            settings.put(side, setting);
        }
        return setting;
    }

    private int absoluteGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * The child that is not a drawer, that is, the one laid out without a gravity.
     */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                return child;
            }
        }
        return null;
    }

    /**
     * Until set, a side keeps the content as it is: full size, flat, square corners.
     */
    private static final class Setting {
        float scale = 1;
        float elevation;
        float radius;
    }
}
