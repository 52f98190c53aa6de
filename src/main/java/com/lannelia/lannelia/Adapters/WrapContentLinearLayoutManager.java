/*
 * Builds a plain LinearLayoutManager for the given context, vertical and not reversed, and adds no
 * behaviour of its own.
 */
package com.lannelia.lannelia.Adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the nearby and route lists.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
