/*
 * Robolectric tests that open trip history and the profile from Home's drawer and check them
 * against the records set up before each test. open taps a drawer item and returns the view of the
 * fragment then in flContent. The history test follows a row into HistoryDetailActivity, and the
 * profile test saves an edited name and reads the stored record back.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Activities.Home;
import com.valdevex.technogenr.ridertaxi.Activities.HistoryDetailActivity;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.History;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Trip history and the profile, from the drawer. */
public class HistoryProfileTest extends RiderTestBase {
    private Home home;

    @Before
    public void startHome() {
        // r1 goes under the "ID" key before Home is built, matching the r1 paths set below.
        SharedHelper.putKey(app(), "ID", "r1");
        // Granted in advance, so a fine-location check passes instead of asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        User rider = new User();
        rider.setName("Asha");
        rider.setPhone("+91 5550100");
        // The record has only a name and a phone; the profile test later checks that a save keeps
        // the phone.
        db("RidersInformation/r1").setValue(rider);
        // h1 is completed with total 245.5; h2 is cancelled with total 120, which the list must
        // still show as ₹0.
        db("RiderHistory/r1/h1").setValue(trip("Completed", 245.5));
        db("RiderHistory/r1/h2").setValue(trip("Cancelled by driver", 120));
        home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
    }

    /**
     * Both trips share every field except status and total, so row differences in the assertions
     * come only from those two.
     */
    private History trip(String status, double total) {
        History trip = new History();
        trip.setTripDate("MONDAY, 14/12");
        trip.setStatus(status);
        trip.setTotal(total);
        trip.setDriverID("d1");
        trip.setDriverName("Driver One");
        trip.setCarType("mini");
        trip.setCarName("Swift");
        trip.setPaymentMethod("cash");
        trip.setStartAddress("Station Square Market");
        trip.setEndAddress("Hill View College");
        trip.setLocationStart("20.41,84.28");
        trip.setLocationEnd("20.46,84.33");
        return trip;
    }

    /**
     * performIdentifierAction acts like a tap on the item; the fragment is looked up only after
     * idle(), once the switch it starts has run.
     */
    private View open(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTripsAndOpensOne() throws Exception {
        RecyclerView list = open(R.id.nav_trip_history).findViewById(R.id.rvHistory);
        // Both rows must be bound before either fee is read.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("₹245.50", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvFee));
        // Row 1 is h2: a total of 120 and "Cancelled by driver" appear as "₹0" and "Cancelled".
        assertEquals("₹0", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvFee));
        assertEquals("Cancelled", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvStatus));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HistoryDetailActivity detail = follow(home, HistoryDetailActivity.class).get();
        assertEquals("₹245.50", text(detail.getWindow().getDecorView(), R.id.tvTotalFee));
        // carType and carName are joined with a bullet.
        assertEquals("mini • Swift", text(detail.getWindow().getDecorView(), R.id.tvCar));
        assertEquals("MONDAY, 14/12", detail.getSupportActionBar().getTitle());
        // A one-element array lets the map callback hand the map back, since a lambda cannot
        // assign a local.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 1);
        // The only marker sits at locationStart "20.41,84.28", read as latitude then longitude.
        assertEquals(new LatLng(20.41, 84.28), map[0].getMarkers().get(0).getPosition());
    }

    @Test
    public void profileShowsAndSavesTheName() throws Exception {
        View profile = open(R.id.nav_profile);
        EditText name = profile.findViewById(R.id.etName);
        // The name field fills in asynchronously from the stored rider record.
        waitUntil(() -> name.getText().toString().equals("Asha"));
        assertEquals("+91 5550100", text(profile, R.id.tvPhone));

        name.setText("");
        profile.findViewById(R.id.btnSave).performClick();
        // An empty name is refused on save, with name_required set as the field's error.
        assertEquals(app().getString(R.string.name_required), name.getError().toString());

        name.setText("Asha Rao");
        profile.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Asha Rao", Common.currentUser.getName());
        final User[] stored = new User[1];
        // A single read of the stored record; its callback fills stored[0] once idle() has run.
        db("RidersInformation/r1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                stored[0] = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        assertEquals("Asha Rao", stored[0].getName());
        // The phone is unchanged, so saving the name keeps the record's other fields.
        assertEquals("+91 5550100", stored[0].getPhone());
    }
}
