/*
 * Robolectric tests of a trip in progress and after drop-off, run with rider r1 and driver d1. The
 * @Before seeds the driver's record and an available-driver position, then each test writes a
 * RiderStatus and starts Home. Each test follows Home to the next screen. It then checks the
 * driver details, map markers, chat and summary fee, and finally how a rating updates the driver's
 * stored rates.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Activities.Home;
import com.valdevex.technogenr.ridertaxi.Activities.RateActivity;
import com.valdevex.technogenr.ridertaxi.Activities.TrackingTrip;
import com.valdevex.technogenr.ridertaxi.Activities.TripDetailActivity;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Chat;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;

import java.util.Arrays;
import java.util.Collections;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Follow the trip and chat, the trip summary, rating the driver. */
public class TripTest extends RiderTestBase {

    @Before
    public void riderWithDriver() {
        SharedHelper.putKey(app(), "ID", "r1");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        User driver = new User();
        driver.setName("Driver One");
        driver.setCarName("Swift");
        driver.setCarNumber("OD02AB1234");
        driver.setRates("5");
        db("DriversInformation/d1").setValue(driver);
        db("AvailableDrivers/auto/d1").setValue(Collections.singletonMap("l", Arrays.asList(20.42, 84.28)));
    }

    /**
     * Reads a TextView's text by id; it throws if the id is missing or is not a TextView.
     */
    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingShowsDriverChatsAndEndsAtDropOff() throws Exception {
        // A STARTED status makes Home open TrackingTrip at once.
        db("RiderStatus/r1").setValue(tripStatus("STARTED"));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TrackingTrip tracking = follow(home, TrackingTrip.class).get();
        idle();
        assertEquals("Driver One", text(tracking, R.id.tvDriverName));
        assertEquals("Swift", text(tracking, R.id.tvCar));
        assertEquals("OD02AB1234", text(tracking, R.id.tvCarNumber));
        SupportMapFragment map = (SupportMapFragment) tracking.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] googleMap = new GoogleMap[1];
        // The callback stores the map once it is ready; the wait then holds until both markers are
        // placed.
        map.getMapAsync(ready -> googleMap[0] = ready);
        waitUntil(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 2);
        // Marker 0 is the pickup from tripStatus and marker 1 is the driver at 20.42, 84.28 from
        // the "l" list.
        assertEquals(new LatLng(20.41, 84.28), googleMap[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(20.42, 84.28), googleMap[0].getMarkers().get(1).getPosition());

        ((EditText) tracking.findViewById(R.id.etMessage)).setText("Where are you?");
        // The rider's message is sent from the screen, and a reply flagged false is written
        // directly under Chats/r1.
        tracking.findViewById(R.id.btnSend).performClick();
        db("Chats/r1/zz").setValue(new Chat("Two minutes away", false));
        RecyclerView chat = tracking.findViewById(R.id.rvChat);
        // Waits until both messages are in the adapter and row 1 is bound. The rider's row must
        // use view type 0 and the reply view type 1.
        waitUntil(() -> chat.getAdapter().getItemCount() == 2 && chat.findViewHolderForAdapterPosition(1) != null);
        assertEquals(0, chat.getAdapter().getItemViewType(0));
        assertEquals(1, chat.getAdapter().getItemViewType(1));
        assertEquals("Where are you?", ((TextView) chat.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_message)).getText().toString());

        // A DROPPED status must move tracking to the summary with total 200 and finish
        // TrackingTrip.
        db("RiderStatus/r1").setValue(tripStatus("DROPPED"));
        TripDetailActivity summary = follow(tracking, TripDetailActivity.class).get();
        assertEquals(200.0, summary.getIntent().getDoubleExtra("total", 0), 0);
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void summaryThenRating() throws Exception {
        db("RiderStatus/r1").setValue(tripStatus("DROPPED"));
        // An earlier rating of 5.0 for d1, which is averaged with the new one below.
        db("RateDetails/d1/old").setValue(Collections.singletonMap("rates", 5.0));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ActivityController<TripDetailActivity> summaryController = follow(home, TripDetailActivity.class);
        TripDetailActivity summary = summaryController.get();
        // The fee 180.00 is the total 200 less the 0.1 discount, shown with two decimals; the wait
        // covers the time this takes to arrive.
        waitUntil(() -> text(summary, R.id.tvFee).equals("₹ 180.00"));
        assertEquals("Station Square Market", text(summary, R.id.tvFrom));
        assertEquals("Hill View College", text(summary, R.id.tvTo));
        // The date must be an upper-case weekday name, a comma and a day/month pair of numbers.
        assertTrue(text(summary, R.id.tvDate).matches("[A-Z]+DAY, \\d+/\\d+"));

        // A SEARCHING status makes the summary move on to RateActivity.
        db("RiderStatus/r1").setValue(tripStatus("SEARCHING"));
        RateActivity rate = follow(summary, RateActivity.class).get();
        // After the summary is destroyed, another SEARCHING write must start nothing from it.
        summaryController.pause().stop().destroy();
        db("RiderStatus/r1").setValue(tripStatus("SEARCHING"));
        idle();
        assertNull(shadowOf(summary).getNextStartedActivity());
        // Submitting with no stars must show the choose_rating toast and stay on the screen.
        rate.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app().getString(R.string.choose_rating), ShadowToast.getTextOfLatestToast());
        ((MaterialRatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.btnSubmit).performClick();
        follow(rate, Home.class);

        final Object[] rates = new Object[1];
        db("DriversInformation/d1/rates").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rates[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // The new rates value is the mean of 5.0 and 4, stored as the string "4.5".
        assertEquals("4.5", rates[0]);
    }
}
