/*
 * Binds a list of place results to item_place rows and reports taps through the ClickListener
 * given to the constructor, which each ViewHolder keeps. The adapter holds the caller's list
 * itself, so changes the caller makes appear after a notify call.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewPlaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Results;
import com.valdevex.technogenr.ridertaxi.R;

import java.util.ArrayList;

/**
 * Lists places: the icon when one is set, and the address.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    Context context;
    ArrayList<Results> items;
    ClickListener listener;

    public PlacesAdapter(Context context, ArrayList<Results> items, ClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Results place = items.get(position);
        // An iconPlace of 0 means no drawable. INVISIBLE keeps the icon's space so addresses stay
        // aligned, and the else branch also hides an icon left on a recycled row.
        if (place.iconPlace != 0) {
            holder.ivPlace.setImageResource(place.iconPlace);
            holder.ivPlace.setVisibility(View.VISIBLE);
        } else {
            holder.ivPlace.setVisibility(View.INVISIBLE);
        }
        holder.tvPlace.setText(place.formatted_address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivPlace;
        TextView tvPlace;
        ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            ivPlace = itemView.findViewById(R.id.ivPlace);
            tvPlace = itemView.findViewById(R.id.tvPlace);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it is the row's current position in the
            // adapter, not the one it was bound at.
            listener.onClick(v, getAdapterPosition());
        }
    }
}
