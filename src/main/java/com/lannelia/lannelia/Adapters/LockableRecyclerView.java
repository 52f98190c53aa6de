/*
 * A RecyclerView subclass that adds nothing but its constructors.
 */
package com.lannelia.lannelia.Adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the nearby list, used from its layout like a plain RecyclerView.
 */
public class LockableRecyclerView extends RecyclerView {

    /**
     * All three constructors pass straight through to RecyclerView; the two-argument one is what
     * layout inflation calls.
     */
    public LockableRecyclerView(Context context) {
        super(context);
    }

    public LockableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
