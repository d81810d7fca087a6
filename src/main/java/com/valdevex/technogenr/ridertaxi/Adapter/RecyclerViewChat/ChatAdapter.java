/*
 * Renders chat messages in a RecyclerView, picking a sent or received bubble layout per message.
 * getItemViewType turns each message's isSend flag into 0 (sent) or 1 (received).
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder copies the message text
 * into the bubble.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewChat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.library.bubbleview.BubbleTextView;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Chat;
import com.valdevex.technogenr.ridertaxi.R;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder>{
    private List<Chat> items;
    private LayoutInflater layoutInflater;
    Context context;
    /**
     * Holds only the most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    ViewHolder viewHolder;

    public ChatAdapter(List<Chat> items, Context context) {
        this.items = items;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // isSend is a boolean, so one of the two branches always returns and only 0 or 1 comes
        // out.
        if (items.get(position).isSend)
            return 0;
        else if (!items.get(position).isSend)
            return 1;
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Type 0 gets the send layout; any other value gets the receive layout.
        if (viewType == 0)
            view = layoutInflater.inflate(R.layout.template_item_message_send, null);
        else
            view = layoutInflater.inflate(R.layout.template_item_message_recv, null);
        // The view was inflated with a null parent, so the root's XML layout params are not
        // applied; full width and wrapped height are set here instead.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtMesage.setText(items.get(position).message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        BubbleTextView txtMesage;
        ViewHolder(View view) {
            super(view);
            txtMesage = view.findViewById(R.id.text_message);
        }
    }
}
