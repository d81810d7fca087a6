/*
 * Serves the spinner from two parallel arrays, names and icons, where index i of each describes
 * the same payment mode. The count comes from names, so icons must be at least as long.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.SpinnerPayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevex.technogenr.ridertaxi.R;

/**
 * Payment modes for the confirm card's spinner: an icon and a name each.
 */
public class PaymentSpinnerAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    private int[] icons;

    public PaymentSpinnerAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the name string and the ID is the index, so callers identify a mode by its
        // position.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both its icon and its text are overwritten, so no old
        // values remain.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_payment, parent, false);
        ((ImageView) view.findViewById(R.id.ivPayment)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.tvPayment)).setText(names[position]);
        return view;
    }
}
