/*
 * Main screen for a signed-in rider. It hosts a navigation drawer that swaps a home, history or
 * profile fragment into one content frame. It loads the rider's Firebase data into static fields
 * on Common: profile, expired coupons, saved places and trip status. If the stored status reports
 * a trip in progress, it jumps straight to the tracking or summary screen. onCreate must set
 * Common.userID before loadUser and loadStatus run, because every database read uses it as the
 * child key. The two continuous listeners are kept in fields so onDestroy can detach them.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Fragments.HistoryFragment;
import com.valdevex.technogenr.ridertaxi.Fragments.HomeFragment;
import com.valdevex.technogenr.ridertaxi.Fragments.ProfileFragment;
import com.valdevex.technogenr.ridertaxi.Helper.EvaluatorHelper;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Helper.URLHelper;
import com.valdevex.technogenr.ridertaxi.Listeners.HttpResponse;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.RiderStatus;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Coupon;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Prices;
import com.valdevex.technogenr.ridertaxi.R;
import com.valdevex.technogenr.ridertaxi.Util.Network;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private FirebaseDatabase database;
    private DatabaseReference riderInformation;
    private DatabaseReference riderStatus;
    private DatabaseReference riderCoupons;
    private DatabaseReference locations;
    private ValueEventListener couponsListener;
    private ValueEventListener locationsListener;
    /**
     * Which fragment fills flContent: 0 home, 1 history, 2 profile. onNavigationItemSelected
     * compares against it so that tapping the item already shown starts no transaction.
     */
    private int itemSelected = 0;
    private DrawerLayout drawer;
    private TextView tvName;
    public CircleImageView imageAvatar;
    private HomeFragment homeFragment;
    private HistoryFragment historyFragment;
    private ProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Starts each visit with no discount. If loadStatus finds a trip in progress, it replaces
        // this with the discount saved in the rider's status.
        Common.discount.discount = "0";
        Common.discount.code = "";

        if (getIntent() != null) {
            // Falls back to 0 when the extra is absent, so a plain launch lands on the home
            // fragment.
            itemSelected = getIntent().getIntExtra("itemSelected", 0);
        }

        // Must run before initFragments, which hands the drawer field set here to every fragment.
        initDrawer();

        database = FirebaseDatabase.getInstance();
        riderInformation = database.getReference("RidersInformation");
        riderStatus = database.getReference("RiderStatus");
        riderCoupons = database.getReference("RiderCouponsExpired");
        locations = database.getReference("RiderLocations");
        // Reads the ID that Login saved under the "ID" key. loadUser and loadStatus below both
        // build their database paths from it, so this line has to come first.
        Common.userID = SharedHelper.getKey(Home.this, "ID");


        loadUser();
        initFragments();
        // initDrawer shows only home; history or profile asked for by itemSelected is shown here.
        if (itemSelected != 0) {
            // Any nonzero value other than 1 selects the profile fragment. For example, an extra
            // of 2 shows profile, and so would 5.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, itemSelected == 1 ? historyFragment : profileFragment)
                    .commit();
        }
        loadStatus();
        // Prices load asynchronously. Common.prices stays as it was until the response arrives and
        // Gson maps it onto Prices.
        new Network(this).httpRequest(URLHelper.get_prices, new HttpResponse() {
            @Override
            public void httpResponseSuccess(String response) {
                Common.prices = new Gson().fromJson(response, Prices.class);
            }
        });
    }

    /**
     * Builds the fragment instances that drawer navigation reuses. Each one gets this activity and
     * the drawer, so it can open the drawer and reach activity members.
     */
    private void initFragments() {
        homeFragment = new HomeFragment();
        homeFragment.setActivity(this);
        homeFragment.setDrawer(drawer);

        historyFragment = new HistoryFragment();
        historyFragment.setAppCompatActivity(this);
        historyFragment.setDrawer(drawer);

        profileFragment = new ProfileFragment();
        profileFragment.setActivity(this);
        profileFragment.setDrawer(drawer);

    }

    /**
     * Sets the drawer, tvName and imageAvatar fields that later methods rely on. It commits a home
     * fragment only when the starting item is 0.
     */
    public void initDrawer() {

        drawer = findViewById(R.id.drawer_layout);
        // The toggle animates the toolbar indicator as the drawer opens and closes. syncState
        // aligns that indicator with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header index 0 is the drawer header holding the rider's name and avatar.
        View headerView = navigationView.getHeaderView(0);
        tvName = headerView.findViewById(R.id.tvRiderName);
        imageAvatar = (CircleImageView) headerView.findViewById(R.id.imgAvatar);


        if (itemSelected == 0) {
            navigationView.setCheckedItem(R.id.nav_home);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            homeFragment = new HomeFragment();
            homeFragment.setDrawer(drawer);
            homeFragment.setActivity(this);
            ft.replace(R.id.flContent, homeFragment);
            ft.commit();
        }
    }

    /**
     * Fills the drawer header from Common.currentUser once the profile snapshot arrives. A null
     * user leaves the header untouched. An empty avatar URL skips the Picasso load, so the
     * layout's image stays.
     */
    private void uploadRiderInformation() {
        if (Common.currentUser != null)
            tvName.setText(Common.currentUser.getName());

        if (Common.currentUser != null && !TextUtils.isEmpty(Common.currentUser.getAvatarUrl()))
            Picasso.get()
                    .load(Common.currentUser.getAvatarUrl())
                    .into(imageAvatar);
    }

    /**
     * One-shot read of RiderStatus/<userID>. With no stored node, a new status marked "SEARCHING"
     * is created, so Common.currentRiderStatus is never null when EvaluatorHelper receives it.
     */
    private void loadStatus() {
        riderStatus.child(Common.userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Common.currentRiderStatus = dataSnapshot.getValue(RiderStatus.class);
                if (Common.currentRiderStatus == null) {
                    Common.currentRiderStatus = new RiderStatus();
                    Common.currentRiderStatus.setStatus("SEARCHING");
                }
                // EvaluatorHelper chooses a single callback below from the status string.
                EvaluatorHelper.evaluateStatus(Common.currentRiderStatus.getStatus(),
                        new EvaluatorHelper.StatusEvaluatorInterface() {
                            @Override
                            public void onStarted() {
                                // Rebuilds the pickup point from the stored coordinates for the
                                // tracking screen. NEW_TASK | CLEAR_TASK empties the back stack,
                                // so Back from tracking cannot return here. onNavigation and
                                // onPickedUp below follow the same steps.
                                Common.pickupLocation = new LatLng(Common.currentRiderStatus.getPickupLat(),
                                        Common.currentRiderStatus.getPickupLng());

                                Intent i = new Intent(Home.this, TrackingTrip.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("driverID", Common.currentRiderStatus.getDriverID());
                                // Puts the trip's saved discount back into Common so the tracking
                                // screen sees it, replacing the zero set in onCreate.
                                Common.discount = Common.currentRiderStatus.getDiscount();
                                Home.this.startActivity(i);
                                Home.this.finish();
                            }

                            @Override
                            public void onNavigation() {
                                Common.pickupLocation = new LatLng(Common.currentRiderStatus.getPickupLat(),
                                        Common.currentRiderStatus.getPickupLng());

                                Intent i = new Intent(Home.this, TrackingTrip.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("driverID", Common.currentRiderStatus.getDriverID());
                                Common.discount = Common.currentRiderStatus.getDiscount();
                                Home.this.startActivity(i);
                                Home.this.finish();
                            }

                            @Override
                            public void onPickedUp() {
                                Common.pickupLocation = new LatLng(Common.currentRiderStatus.getPickupLat(),
                                        Common.currentRiderStatus.getPickupLng());

                                Intent i = new Intent(Home.this, TrackingTrip.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("driverID", Common.currentRiderStatus.getDriverID());
                                Common.discount = Common.currentRiderStatus.getDiscount();
                                Home.this.startActivity(i);
                                Home.this.finish();
                            }

                            @Override
                            public void onDropped() {
                                // A dropped-off trip opens its summary instead.
                                Intent i = TripDetailActivity.summaryIntent(Home.this, Common.currentRiderStatus);
                                Common.discount = Common.currentRiderStatus.getDiscount();
                                Home.this.startActivity(i);
                                Home.this.finish();
                            }

                            @Override
                            public void onSearching() {

                            }
                        });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Starts three reads on the rider's nodes. Only the coupon and location listeners stay
     * attached, which is why they are stored in fields.
     */
    private void loadUser() {

        // A continuous listener. Every callback refills Common.couponsExpired with all children
        // under the rider's node.
        couponsListener = riderCoupons.child(Common.userID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first means coupons deleted on the server disappear locally, and a
                // repeat callback cannot add the same coupons twice.
                Common.couponsExpired.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Coupon coupon = postSnapshot.getValue(Coupon.class);
                    Common.couponsExpired.add(coupon);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // One-shot read. The header is filled from inside the callback because the user arrives
        // asynchronously.
        riderInformation.child(Common.userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Common.currentUser = dataSnapshot.getValue(User.class);
                uploadRiderInformation();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Each of "work", "home" and "gym" is applied only when present, so a missing key keeps
        // its earlier value in Common.userLocations. Each child is expected to be a map whose
        // "latitude" and "longitude" read as Double. For example, {home:{latitude:1.5,
        // longitude:2.5}} updates only the home point.
        locationsListener = locations.child(Common.userID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                    if (value.get("work") != null) {
                        Map<String, Object> works = (Map<String, Object>) value.get("work");
                        Double latitude = (Double) works.get("latitude");
                        Double longitude = (Double) works.get("longitude");
                        Common.userLocations.setWork(new LatLng(latitude, longitude));
                    }
                    if (value.get("home") != null) {
                        Map<String, Object> homes = (Map<String, Object>) value.get("home");
                        Double latitude = (Double) homes.get("latitude");
                        Double longitude = (Double) homes.get("longitude");
                        Common.userLocations.setHome(new LatLng(latitude, longitude));
                    }
                    if (value.get("gym") != null) {
                        Map<String, Object> gyms = (Map<String, Object>) value.get("gym");
                        Double latitude = (Double) gyms.get("latitude");
                        Double longitude = (Double) gyms.get("longitude");
                        Common.userLocations.setGym(new LatLng(latitude, longitude));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the two continuous listeners from the same child paths they were added on. The
        // single-value reads end on their own.
        riderCoupons.child(Common.userID).removeEventListener(couponsListener);
        locations.child(Common.userID).removeEventListener(locationsListener);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The first three items swap fragments and update itemSelected. The rest run an action and
        // leave the current fragment and itemSelected as they were.
        switch (item.getItemId()) {
            case R.id.nav_home:

                // Skipping the replace when home is already shown avoids reloading the same
                // fragment.
                if (itemSelected != 0) {
                    itemSelected = 0;
                    ft.replace(R.id.flContent, homeFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
                break;
            case R.id.nav_trip_history:

                if (itemSelected != 1) {
                    itemSelected = 1;
                    ft.replace(R.id.flContent, historyFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
                break;
            case R.id.nav_profile:

                if (itemSelected != 2) {
                    itemSelected = 2;
                    ft.replace(R.id.flContent, profileFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
                break;
            case R.id.nav_change_locations:
                showUpdateLocations();
                break;
            case R.id.nav_signOut:
                signOut();
                break;
            case R.id.nav_share:
                shareApplication();
                break;
            case R.id.nav_about:
                openAboutUs();
                break;
        }

        // The drawer closes after every item, including those that open another screen. Returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openAboutUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taxiapp.example/"));
        startActivity(intent);
    }

    private void shareApplication() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valdevex.technogenr.ridertaxi.");
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Clears all stored preferences, including the "ID" key that Login checks to skip phone
     * verification. finish keeps Back from reaching this screen again.
     */
    private void signOut() {
        SharedHelper.clearSharedPreferences(this);
        startActivity(new Intent(Home.this, Login.class));
        finish();
    }

    /**
     * A dialog with three shortcuts, each opening DefineLocation with typeLocation set to "home",
     * "gym" or "work". Tapping one starts that screen without dismissing the dialog.
     */
    private void showUpdateLocations() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setTitle("UPDATE LOCATIONS");

        // A null root is passed because the dialog supplies its own container once setView is
        // called.
        View view = getLayoutInflater().inflate(R.layout.layout_edit_locations, null);
        ImageButton btnHome = (ImageButton) view.findViewById(R.id.btnHome);
        ImageButton btnGym = (ImageButton) view.findViewById(R.id.btnGym);
        ImageButton btnWork = (ImageButton) view.findViewById(R.id.btnWork);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home.this, DefineLocation.class);
                i.putExtra("typeLocation", "home");
                startActivity(i);
            }
        });

        btnGym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home.this, DefineLocation.class);
                i.putExtra("typeLocation", "gym");
                startActivity(i);
            }
        });

        btnWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home.this, DefineLocation.class);
                i.putExtra("typeLocation", "work");
                startActivity(i);
            }
        });
        // set your custom layout
        alertDialog.setView(view);
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
