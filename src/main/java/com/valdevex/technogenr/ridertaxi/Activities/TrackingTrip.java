/*
 * Ties one live trip screen to three database paths and the map. A one-time read of the driver's
 * record fills the name and car fields, a live listener on the chat node rebuilds the message list
 * on each change, and a live listener on the rider's status waits for drop-off. Common.userID,
 * Common.pickupLocation and Common.carType must be set before this screen opens, and the
 * "driverID" extra names the driver. Both live listeners are kept in fields so onDestroy can
 * detach them. When the trip ends, the status listener hands the final status to the summary
 * screen and closes this one.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewChat.ChatAdapter;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.EvaluatorHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Chat;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.RiderStatus;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.R;

import java.util.ArrayList;

/**
 * Follows a trip in progress: the pickup point and the driver's car on the map, the driver's
 * details and a chat with the driver in Chats/<riderID>. Drop-off opens the trip summary.
 */
public class TrackingTrip extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private String driverID;
    private TextView tvDriverName, tvCar, tvCarNumber;
    private EditText etMessage;
    private RecyclerView rvChat;
    /**
     * Owned by this screen and shared with the chat adapter, which reads it after each
     * notifyDataSetChanged.
     */
    private ArrayList<Chat> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private DatabaseReference chats;
    private DatabaseReference riderStatus;
    /**
     * Kept so onDestroy can remove exactly the listeners added in onCreate; without that they
     * would keep firing after the screen is gone.
     */
    private ValueEventListener chatListener;
    private ValueEventListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_trip);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so the markers are placed there and not here.
        mapFragment.getMapAsync(this);

        // Read before loadDriverInfo and the map query, which both use it.
        driverID = getIntent().getStringExtra("driverID");

        tvDriverName = findViewById(R.id.tvDriverName);
        tvCar = findViewById(R.id.tvCar);
        tvCarNumber = findViewById(R.id.tvCarNumber);
        etMessage = findViewById(R.id.etMessage);
        rvChat = findViewById(R.id.rvChat);
        rvChat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter(messages, this);
        rvChat.setAdapter(chatAdapter);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    // Each message is pushed under a new key, so messages keep their send order.
                    // The live chat listener then redraws the list, this message included.
                    chats.push().setValue(new Chat(message, true));
                    etMessage.setText("");
                }
            }
        });

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // chats is assigned before onCreate returns, so no click on the send button can reach it
        // unset.
        chats = database.getReference("Chats").child(Common.userID);
        riderStatus = database.getReference("RiderStatus").child(Common.userID);

        loadDriverInfo();

        chatListener = chats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The whole list is rebuilt from the snapshot each time, so server-side edits or
                // removals show up too and nothing is added twice.
                messages.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    messages.add(postSnapshot.getValue(Chat.class));
                }
                chatAdapter.notifyDataSetChanged();
                // Scrolling to the last index shows the newest message; the empty check keeps the
                // index from being -1.
                if (!messages.isEmpty())
                    rvChat.scrollToPosition(messages.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        statusListener = riderStatus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final RiderStatus status = dataSnapshot.getValue(RiderStatus.class);
                // A missing status node is ignored, and the screen stays as it is.
                if (status == null)
                    return;
                EvaluatorHelper.evaluateStatus(status.getStatus(), new EvaluatorHelper.StatusEvaluatorInterface() {
                    @Override
                    public void onDropped() {
                        // The final status is saved for RateActivity, which takes the driver ID
                        // from it, and its discount becomes the shared one before the summary
                        // opens.
                        Common.currentRiderStatus = status;
                        Intent i = TripDetailActivity.summaryIntent(TrackingTrip.this, status);
                        Common.discount = status.getDiscount();
                        startActivity(i);
                        finish();
                    }

                    // Every state but drop-off is handled with no action, so drop-off is the only
                    // state that moves the rider on.
                    @Override
                    public void onSearching() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onNavigation() {
                    }

                    @Override
                    public void onPickedUp() {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chats.removeEventListener(chatListener);
        riderStatus.removeEventListener(statusListener);
    }

    /**
     * A one-time read, so later changes to the driver's record are not shown. The record is mapped
     * onto User, and a missing record leaves the three views unchanged.
     */
    private void loadDriverInfo() {
        FirebaseDatabase.getInstance().getReference("DriversInformation").child(driverID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        User driver = dataSnapshot.getValue(User.class);
                        if (driver != null) {
                            tvDriverName.setText(driver.getName());
                            tvCar.setText(driver.getCarName());
                            tvCarNumber.setText(driver.getCarNumber());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The style comes from a raw resource. The pickup marker and the camera at zoom 15 both
        // need Common.pickupLocation set beforehand.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));
        mMap.addMarker(new MarkerOptions()
                .position(Common.pickupLocation)
                .title(getString(R.string.you))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Common.pickupLocation, 15f));

        // The assigned driver's car, found as HomeFragment.loadDriverInfo finds it: the key equal
        // to the driver ID within 3 km.
        GeoFire gfd = new GeoFire(FirebaseDatabase.getInstance().getReference("AvailableDrivers").child(Common.carType));
        final GeoQuery geoQuery = gfd.queryAtLocation(
                new GeoLocation(Common.pickupLocation.latitude, Common.pickupLocation.longitude), 3.0);
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (key.equals(driverID)) {
                    // Listeners are removed on the first match, so the car marker is added once
                    // and shows where the car was at that moment; later moves are not tracked.
                    geoQuery.removeAllListeners();
                    // The title takes whatever tvDriverName shows, which is still empty if the
                    // driver record has not arrived yet.
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.latitude, location.longitude))
                            .title(tvDriverName.getText().toString())
                            .icon(BitmapDescriptorFactory.fromResource(carIcon(Common.carType))));
                }
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });
    }

    private int carIcon(String carType) {
        // "mini" and "micro" share one icon, and any other type, "auto" included, falls to the
        // default.
        switch (carType) {
            case "mini":
            case "micro":
                return R.drawable.car_mini_micro;
            case "sedan":
                return R.drawable.car_sedan;
            default:
                return R.drawable.car_auto;
        }
    }
}
