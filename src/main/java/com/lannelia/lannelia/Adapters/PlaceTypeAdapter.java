/*
 * Reuses TypeListAdapter's rows and binding, with a listener type of its own.
 */
package com.lannelia.lannelia.Adapters;

import com.lannelia.lannelia.Models.Type;

import java.util.List;

/**
 * The more-types grid and list: the same icon and label rows as the category grid, reported to
 * its own select listener.
 */
public class PlaceTypeAdapter extends TypeListAdapter {

    public interface OnPlaceItemSelectListener {
        void onPlaceItemSelected(Type type);
    }

    public PlaceTypeAdapter(List<Type> types, int itemLayout, OnPlaceItemSelectListener listener) {
        // The method reference adapts this listener to TypeListAdapter's OnTypeItemSelectListener,
        // so a tap calls onPlaceItemSelected with the tapped Type.
        super(types, itemLayout, listener::onPlaceItemSelected);
    }
}
