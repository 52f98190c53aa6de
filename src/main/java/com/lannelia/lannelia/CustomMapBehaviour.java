/*
 * CoordinatorLayout behavior that slides its child upward as a sibling view moves down the lower
 * part of the screen. Below a threshold of seven sixteenths of the parent height, the child is
 * raised by half the distance from that sibling's top to the parent's bottom. Above the threshold,
 * the child keeps its last offset.
 */
package com.lannelia.lannelia;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Custom Behavior implementation to follow a View for the
 * bottom sheet.
 *
 */
public class CustomMapBehaviour extends CoordinatorLayout.Behavior<View> {

    private static float initialPositionY;
    public CustomMapBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        // Depends on every sibling whose id is neither the place bottom sheet nor the top card.
        return dependency.getId() != R.id.place_bottom_sheet  && dependency.getId() !=R.id.top_card;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The threshold is seven sixteenths of the parent height; e.g. a parent 1600 px tall gives
        // a margin of 700 px.
        int margin =  (int) ((parent.getHeight() * 1d / 16) * 7d);

        // Nested scrolling toggle is only available on SDK >= 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling is turned on only while the sibling sits flush at the top of the
            // parent.
            if (dependency.getTop() == 0) {
                dependency.setNestedScrollingEnabled(true);
            } else {
                dependency.setNestedScrollingEnabled(false);
            }
        }
        if (dependency.getTop() < margin) {

            return false;
        }

        // E.g. parent 1600 px and sibling top 1000 px gives a translation of -(1600 - 1000) / 2 =
        // -300 px. With a top of 500 px, which is under the 700 px margin, the method returns
        // false before reaching this line.
        child.setTranslationY(-((float) parent.getHeight() - dependency.getTop()) / 2);

        return true;
    }
}
