/*
 * Binds a list of Place objects to place_list_item rows for a RecyclerView and reports taps to a
 * listener. onBindViewHolder fills name, address and code via PlaceRowText and sets a fresh click
 * listener on each bind; the holder caches the three TextViews.
 */
package com.lannelia.lannelia.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.List;

/**
 * Rows of the own and saved place lists: name, address and code. A tap passes the place and its
 * position.
 */
public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.ViewHolder> {

    public interface OnPlaceItemSelectListener {
        void onPlaceItemSelected(Place place, int position);
    }

    /**
     * The caller's list is kept, not copied; the caller must notify the adapter after changing it.
     */
    private final List<Place> places;
    private final OnPlaceItemSelectListener listener;

    public PlaceListAdapter(List<Place> places, OnPlaceItemSelectListener listener) {
        this.places = places;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Place place = places.get(position);
        holder.name.setText(PlaceRowText.title(place));
        holder.address.setText(PlaceRowText.address(place));
        holder.code.setText(place.getCode());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because the bind-time position can be stale after
            // inserts or removals; taps while the row has no position are ignored.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION)
                listener.onPlaceItemSelected(places.get(at), at);
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.placeListName);
            address = itemView.findViewById(R.id.placeListAddress);
            code = itemView.findViewById(R.id.placeListCode);
        }
    }
}
