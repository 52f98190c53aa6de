/*
 * Adapts a list of Place route points to ListView rows built from direction_list_item. Each row
 * shows the title and a joined detail line from PlaceRowText, and a distance only when one is set.
 */
package com.lannelia.lannelia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.List;

/**
 * The route points of a Lannelia direction in a ListView: name, kind and area, and distance.
 * The walking-distance row carries its message in area or subType, so both are shown.
 */
public class DirectionListAdapter extends ArrayAdapter<Place> {

    public DirectionListAdapter(Context context, List<Place> places) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0, places);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused; only a missing one is inflated.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(R.layout.direction_list_item, parent, false);
        Place place = getItem(position);
        ((TextView) row.findViewById(R.id.directionName)).setText(PlaceRowText.title(place));
        ((TextView) row.findViewById(R.id.directionDetail)).setText(PlaceRowText.join(place.getSubType(), place.getArea(), place.getCity()));
        TextView distance = row.findViewById(R.id.directionDistance);
        // A distance of zero or less hides the view with GONE, so the row closes up instead of
        // leaving a gap.
        if (place.getDistance() > 0) {
            distance.setText(PlaceRowText.distance(getContext(), place.getDistance()));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
        return row;
    }
}
