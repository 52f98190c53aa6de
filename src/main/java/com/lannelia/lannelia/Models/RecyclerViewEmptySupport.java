/*
 * Swaps a RecyclerView with a separate empty view. Callers call emptyshow(true) themselves, and an
 * observer on the current adapter brings the list back once a full data change leaves it with at
 * least one row.
 */
package com.lannelia.lannelia.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can show an empty view in place of the list, and shows the list again once
 * its adapter's data changes and holds rows.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;
    /**
     * Only onChanged is overridden, so the list comes back after notifyDataSetChanged but not
     * after item-range notifications, and this observer never shows the empty view itself.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (getAdapter().getItemCount() > 0) emptyshow(false);
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer moves from the old adapter to the new one, so it never listens to an
        // adapter that this view no longer shows.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
    }

    /**
     * Must be set before emptyshow is called or the observer fires, because both use emptyView.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * true shows the empty view and hides the list, false the other way round.
     */
    public void emptyshow(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
