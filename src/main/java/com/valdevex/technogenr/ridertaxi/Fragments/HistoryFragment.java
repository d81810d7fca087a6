/*
 * Shows the signed-in rider's trip history. onCreateView inflates the layout, wires the drawer
 * button and starts a one-time read of the rider's history node. When the read returns, the trips
 * go into a new list and a new adapter is attached. setAppCompatActivity and setDrawer must be
 * called before the view is created, because the layout manager, the adapter and the drawer button
 * use them.
 */
package com.valdevex.technogenr.ridertaxi.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.valdevex.technogenr.ridertaxi.Activities.HistoryDetailActivity;
import com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewHistory.ClickListener;
import com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewHistory.historyAdapter;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.History;
import com.valdevex.technogenr.ridertaxi.R;

import java.util.ArrayList;

/**
 * The rider's past trips from RiderHistory/<riderID>. A tap opens the trip's detail.
 */
public class HistoryFragment extends Fragment {
    private AppCompatActivity appCompatActivity;
    private DrawerLayout drawer;
    private RecyclerView rvHistory;

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        view.findViewById(R.id.cvDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the drawer passed in through setDrawer; START opens it from the layout's
                // leading edge.
                drawer.openDrawer(Gravity.START);
            }
        });

        rvHistory = view.findViewById(R.id.rvHistory);
        // The activity given through setAppCompatActivity is the context here and for the adapter.
        rvHistory.setLayoutManager(new LinearLayoutManager(appCompatActivity));

        // The list stays empty until the read returns, since the adapter is only set in its
        // callback.
        loadHistory();
        return view;
    }

    private void loadHistory() {
        // A single read, so trips added later appear only when the view is created again.
        FirebaseDatabase.getInstance().getReference("RiderHistory").child(Common.userID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Final so the click listener reads from the same list the adapter shows,
                        // keeping positions matched.
                        final ArrayList<History> items = new ArrayList<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Each child trip is mapped onto History in the order the snapshot
                            // returns them.
                            items.add(postSnapshot.getValue(History.class));
                        }
                        rvHistory.setAdapter(new historyAdapter(appCompatActivity, items, new ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Intent intent = new Intent(appCompatActivity, HistoryDetailActivity.class);
                                // The chosen trip travels whole, as a Gson JSON string in the
                                // "data" extra.
                                intent.putExtra("data", new Gson().toJson(items.get(position)));
                                startActivity(intent);
                            }
                        }));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}
