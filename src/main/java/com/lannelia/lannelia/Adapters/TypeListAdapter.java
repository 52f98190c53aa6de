/*
 * Binds a list of Type objects to icon-and-label rows inflated from a layout chosen by the caller,
 * reporting taps to one listener. PlaceTypeAdapter extends it by adapting its own listener type.
 */
package com.lannelia.lannelia.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.Models.Type;
import com.lannelia.lannelia.R;

import java.util.List;

/**
 * The category grid of the explore sheet (and, through PlaceTypeAdapter, the more-types grid):
 * one icon and label per Type, in the given item layout.
 */
public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.ViewHolder> {

    public interface OnTypeItemSelectListener {
        void onTypeSelected(Type type);
    }

    private final List<Type> types;
    /**
     * Any layout passed here must contain views with the ids typeIcon and typeLabel, which the
     * ViewHolder looks up.
     */
    private final int itemLayout;
    private final OnTypeItemSelectListener listener;

    public TypeListAdapter(List<Type> types, int itemLayout, OnTypeItemSelectListener listener) {
        this.types = types;
        this.itemLayout = itemLayout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Type type = types.get(position);
        // getIcon is used as a drawable resource id.
        holder.icon.setImageResource(type.getIcon());
        // The label text is the Type's toString.
        holder.label.setText(type.toString());
        // The Type is captured at bind time, so a tap reports the item bound to that row.
        holder.itemView.setOnClickListener(v -> listener.onTypeSelected(type));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.typeIcon);
            label = itemView.findViewById(R.id.typeLabel);
        }
    }
}
