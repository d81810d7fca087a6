/*
 * Lets the rider pick a point on a map and save it as their home, gym or work place under their
 * user ID in the "RiderLocations" database node. onCreate requests the map asynchronously, reads
 * the kind of place from the "typeLocation" intent extra, and builds a Location helper whose
 * callback redraws a position marker on each new fix; onStart and onStop start and stop those
 * updates. Once the map is ready, a tap places a single chosen-place marker and enables the add
 * button. The button writes the shared Locations object and, only after a successful write,
 * publishes it to Common.userLocations and closes the screen.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.CustomInfoWindow;
import com.valdevex.technogenr.ridertaxi.Listeners.LocationListener;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Locations;
import com.valdevex.technogenr.ridertaxi.R;
import com.valdevex.technogenr.ridertaxi.Util.Location;

public class DefineLocation extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, which is why the location callback checks it before drawing.
     */
    private GoogleMap mMap;

    DatabaseReference locations;
    FloatingActionButton fabAdd;
    /**
     * currentLocationMarker shows the latest fix and locationMarker the chosen place; each is
     * removed before it is replaced, so at most one of each is on the map.
     */
    Marker currentLocationMarker, locationMarker;
    /**
     * Starts from Common.userLocations when it exists, so saving one kind of place keeps the
     * others, because setValue replaces the whole child node.
     */
    Locations locationObject = new Locations();
    Location location;
    /**
     * Matched against "home", "gym" and "work" in defineLocation; any other value makes the button
     * do nothing.
     */
    String typeLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_define_location);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so all map setup lives there rather than here.
        mapFragment.getMapAsync(this);

        if (Common.userLocations != null)
            locationObject = Common.userLocations;
        else
            locationObject = new Locations();

        locations = FirebaseDatabase.getInstance().getReference("RiderLocations");

        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        // Stays disabled until a map tap has created locationMarker, which defineLocation reads.
        fabAdd.setEnabled(false);

        if (getIntent() != null)
            typeLocation = getIntent().getStringExtra("typeLocation");
        else
            finish();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defineLocation();
            }
        });

        // The callback runs once per fix, replacing the position marker and moving the camera to
        // it at zoom 15.
        location = new Location(this, new LocationListener() {
            @Override
            public void locationResponse(LocationResult locationResult) {
                // A fix before onMapReady is skipped; the next one draws.
                if (mMap == null)
                    return;
                LatLng userLocation = new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                if (currentLocationMarker != null)
                    currentLocationMarker.remove();
                currentLocationMarker = mMap.addMarker(new MarkerOptions()
                        .position(userLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15f));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Initialize location
        location.inicializeLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop location update
        location.stopUpdateLocation();
    }

    /**
     * Each case copies the marker position into the matching field and writes the whole object to
     * RiderLocations/<userID>. Only the success listener closes the screen, so after a failed
     * write the user stays here and can retry.
     */
    private void defineLocation() {
        switch (typeLocation) {
            case "home":
                locationObject.setHome(locationMarker.getPosition());
                locations.child(Common.userID).setValue(locationObject)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                finishSetup();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
                break;
            case "gym":
                locationObject.setGym(locationMarker.getPosition());
                locations.child(Common.userID).setValue(locationObject)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                finishSetup();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
                break;
            case "work":
                locationObject.setWork(locationMarker.getPosition());
                locations.child(Common.userID).setValue(locationObject)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                finishSetup();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
                break;
        }
    }

    /**
     * Storing the object in Common before finishing means the next DefineLocation starts from the
     * saved places in onCreate.
     */
    private void finishSetup() {
        Common.userLocations = locationObject;
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Info windows for this map's markers are built by CustomInfoWindow.
        mMap.setInfoWindowAdapter(new CustomInfoWindow(this));
        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));

        // The marker goes at the camera's current centre, not at the tapped latLng, and the camera
        // then animates to that same point at zoom 15. For example, while the camera is still
        // centred on the last fix, a tap anywhere marks that fix.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                fabAdd.setEnabled(true);
                if (locationMarker != null)
                    locationMarker.remove();
                locationMarker = mMap.addMarker(new MarkerOptions()
                        .position(mMap.getCameraPosition().target)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_marker))
                        .title("Destination")
                        .snippet("Click me to remove"));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 15f));
            }
        });
    }

}
