/*
 * Shows the details of one past trip. The History record arrives as JSON in the "data" intent
 * extra and is parsed with Gson in onCreate; it then fills the toolbar title, text views and
 * icons. The car type is turned into an icon through EvaluatorHelper's callback interface. The
 * driver's avatar is read once from "DriversInformation/<driverID>" and loaded with Picasso. When
 * the map is ready, onMapReady reads the same history object to mark the trip start, so it relies
 * on onCreate having parsed the data first.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.valdevex.technogenr.ridertaxi.Helper.CustomInfoWindow;
import com.valdevex.technogenr.ridertaxi.Helper.EvaluatorHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.History;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

public class HistoryDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Replaced by the parsed intent data in onCreate; onMapReady later reads its start location.
     */
    private History history;

    private Toolbar toolbar;
    private CircleImageView imgAvatar;
    private ImageView imgCarType, ivPaymentMethod;
    private TextView tvDriverName, tvStatus, tvCar, tvDistance, tvTime, tvTotalFee, tvStartLocation, tvEndLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        initViews();

        history = new History();

        if (getIntent() != null) {
            // Gson maps the JSON fields of the extra onto a History instance.
            history = new Gson().fromJson(getIntent().getStringExtra("data"), History.class);
            initToolbar(history.getTripDate());
            tvDriverName.setText(history.getDriverName());
            tvStatus.setText(history.getStatus());
            tvCar.setText(history.getCarType() + " • " + history.getCarName());
            tvDistance.setText(history.getDistance());
            tvTime.setText(history.getTime());
            // "#.00" always prints two decimals but no forced leading zero, so 125.5 becomes
            // "125.50" and 0.5 becomes ".50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            // Only a status of exactly "Completed" shows the fare; anything else shows ₹0 and the
            // cancelled label. Either way, the raw status text set just above is replaced by a
            // localized string.
            if (history.getStatus().equals("Completed")) {
                tvTotalFee.setText("₹".concat(decimalFormat.format(history.getTotal())));
                tvStatus.setText(getString(R.string.completed));
            } else {
                tvTotalFee.setText("₹0");
                tvStatus.setText(getString(R.string.cancelled));
            }
            tvStartLocation.setText(history.getStartAddress());
            tvEndLocation.setText(history.getEndAddress());

            // Any payment method other than exactly "cash" gets the second payment icon.
            if (history.getPaymentMethod().equals("cash"))
                ivPaymentMethod.setImageDrawable(getResources().getDrawable(R.drawable.icon_cash));
            else
                ivPaymentMethod.setImageDrawable(getResources().getDrawable(R.drawable.icon_paytm));

            // EvaluatorHelper chooses which callback to invoke from the car type string, and that
            // callback sets the matching icon.
            EvaluatorHelper.evaluateCarType(history.getCarType(), new EvaluatorHelper.CarTypeEvaluatorInterface() {
                @Override
                public void isAuto() {
                    imgCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_auto));
                }

                @Override
                public void isMini() {
                    imgCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_mini));
                }

                @Override
                public void isMicro() {
                    imgCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_micro));
                }

                @Override
                public void isSedan() {
                    imgCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_sedan));
                }
            });

            loadDriverInfo(history.getDriverID());

        } else {
            finish();
        }
    }

    private void initViews() {
        imgAvatar = (CircleImageView) findViewById(R.id.imgAvatar);
        imgCarType = (ImageView) findViewById(R.id.imgCarType);
        ivPaymentMethod = (ImageView) findViewById(R.id.ivPaymentMethod);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvCar = (TextView) findViewById(R.id.tvCar);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
        tvStartLocation = (TextView) findViewById(R.id.tvStartLocation);
        tvEndLocation = (TextView) findViewById(R.id.tvEndLocation);
    }

    /**
     * The title is set on both the toolbar and the action bar after setSupportActionBar, and the
     * up arrow is enabled.
     */
    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * A single read of the driver's node. A missing user, or a null or empty avatar URL, leaves
     * imgAvatar as it was.
     */
    private void loadDriverInfo(String driverID) {
        FirebaseDatabase.getInstance().getReference("DriversInformation")
                .child(driverID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    if (user.getAvatarUrl() != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
                        Picasso.get()
                                .load(user.getAvatarUrl())
                                .into(imgAvatar);
                    }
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
        // With scroll and zoom gestures off, the map stays a fixed view around the start marker.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        mMap.setInfoWindowAdapter(new CustomInfoWindow(this));
        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));

        // The start is a "lat,lng" string: the greedy ".*," strips everything up to the last comma
        // to leave the longitude, and ",.*" strips from the first comma on to leave the latitude.
        // For example, "12.97,77.59" gives 77.59 and 12.97.
        String start = history.getLocationStart();

        double start_lng = Double.valueOf(start.replaceAll(".*,", ""));
        double start_lat = Double.valueOf(start.replaceAll(",.*", ""));

        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(start_lat, start_lng))
                .title("You")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_marker)));

        // Centres the camera on the start point at zoom 14.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(start_lat, start_lng), 14f));
    }
}
