/*
 * Binds nearby-search results to search_list_item rows and reports row taps and share taps to one
 * listener. Each bind fills texts through PlaceRowText, shows or hides the distance, and sets
 * fresh click listeners on the row and its share button.
 */
package com.lannelia.lannelia.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.List;

/**
 * Rows of the nearby search: name, address, distance and a share button that passes the code.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public interface OnPlaceItemSelectListener {
        void onPlaceItemSelected(Place place, int position);

        // LanneliaDirectionsActivity takes rows but shares nothing, so it need not implement this.
        default void onSharePlaceClicked(String code) {
        }
    }

    /**
     * The caller's list is kept by reference; changes to it need the usual notify calls.
     */
    private final List<Place> places;
    private final OnPlaceItemSelectListener listener;

    public SearchAdapter(List<Place> places, OnPlaceItemSelectListener listener) {
        this.places = places;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Place place = places.get(position);
        holder.name.setText(PlaceRowText.title(place));
        holder.address.setText(PlaceRowText.address(place));
        // Zero or less means no distance is known, and GONE removes the view from the row's
        // layout.
        if (place.getDistance() > 0) {
            holder.distance.setText(PlaceRowText.distance(holder.itemView.getContext(), place.getDistance()));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time so a shifted list still reports the place actually tapped;
            // NO_POSITION taps are dropped.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION)
                listener.onPlaceItemSelected(places.get(at), at);
        });
        // Unlike the row tap, the share button uses the place captured at bind time; the default
        // listener method ignores it.
        holder.share.setOnClickListener(v -> listener.onSharePlaceClicked(place.getCode()));
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView distance;
        final ImageButton share;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.searchName);
            address = itemView.findViewById(R.id.searchAddress);
            distance = itemView.findViewById(R.id.searchDistance);
            share = itemView.findViewById(R.id.searchShare);
        }
    }
}
