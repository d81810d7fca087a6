/*
 * Shows a rider's past trips as rows in a RecyclerView. Each History record is bound into the
 * template_history layout with its date, fee, status, addresses and car. Only a status of exactly
 * "Completed" shows the trip total; every other status shows ₹0 and the cancelled label. Each
 * row's holder registers itself as the row's click handler and forwards taps to the shared
 * ClickListener with the row's adapter position.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewHistory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevex.technogenr.ridertaxi.Model.Firebase.History;
import com.valdevex.technogenr.ridertaxi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class historyAdapter extends RecyclerView.Adapter<historyAdapter.ViewHolder> {

    Context context;
    /**
     * Overwritten on every onCreateViewHolder call, so it refers only to the last holder made.
     */
    ViewHolder viewHolder;
    ArrayList<History> items;
    ClickListener listener;

    public historyAdapter(Context context, ArrayList<History> items, ClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the XML layout params are kept and
        // RecyclerView does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.template_history,parent,false);
        viewHolder = new ViewHolder(view, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTripDate.setText(items.get(position).getTripDate());
        // "#.00" always prints two decimals but no forced leading digit: 150.5 becomes "150.50"
        // and 0.5 becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        // The comparison is case-sensitive, so "completed" or any other value falls into the
        // cancelled branch.
        if (items.get(position).getStatus().equals("Completed")) {
            holder.tvFee.setText("₹" + df.format(items.get(position).getTotal()));
            holder.tvStatus.setText(context.getString(R.string.completed));
        }
        else {
            holder.tvFee.setText("₹0");
            holder.tvStatus.setText(context.getString(R.string.cancelled));
        }
        holder.tvStartLocation.setText(items.get(position).getStartAddress());
        holder.tvEndLocation.setText(items.get(position).getEndAddress());
        // Shows car type and car name joined by a bullet, e.g. "Sedan • Swift".
        holder.tvCarType.setText(items.get(position).getCarType() + " • " + items.get(position).getCarName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTripDate, tvFee, tvStartLocation, tvEndLocation, tvCarType, tvStatus;
        ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            tvTripDate = itemView.findViewById(R.id.tvTripDate);
            tvFee = itemView.findViewById(R.id.tvFee);
            tvStartLocation = itemView.findViewById(R.id.tvStartLocation);
            tvEndLocation = itemView.findViewById(R.id.tvEndLocation);
            tvCarType = itemView.findViewById(R.id.tvCarType);
            tvStatus = itemView.findViewById(R.id.tvStatus);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed
            // before the tap is handled; the listener receives that value unchanged.
            listener.onClick(v, getAdapterPosition());
        }
    }
}
