/*
 * Robolectric tests of Home's map fragment, covering a simulated location fix, place search, route
 * estimates, the fare and coupons, finding and requesting a driver, and the offline panel. Setup
 * adds an auto driver d1 and a mini driver d2, a push token for d1 only, one expired coupon id and
 * one favourite place. It then builds Home, takes the HomeFragment from flContent and feeds a GPS
 * fix at 20.4095,84.2792. Each test starts only after that fix has been reverse geocoded into the
 * pickup field. fare works out the expected fee on its own from a directions reply fetched at
 * URLHelper.maps_base, so fee checks depend on that service answering.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valdevex.technogenr.ridertaxi.Activities.Home;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Fragments.HomeFragment;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Helper.URLHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.FavPlace;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map, places, estimates, fare and coupon, finding and requesting a driver, offline. */
public class HomeFragmentTest extends RiderTestBase {
    /**
     * Expected full texts of the pickup and destination fields, compared with equals, so any
     * change in wording fails the checks.
     */
    private static final String STATION = "Station Square Market, Market Road, Phulbani, India";
    private static final String HOSPITAL = "District Hospital, Hospital Road, Phulbani, India";
    private static final String COLLEGE = "Hill View College, College Road, Phulbani, India";

    /**
     * Kept so that closeHome can tear the activity down after each test.
     */
    private ActivityController<Home> controller;
    private HomeFragment fragment;

    /**
     * Puts the driver at AvailableDrivers/<type>/<id> as a map whose key "l" holds [lat, lng], and
     * stores a DriversInformation record. Every driver gets rates "5" and the same car, so only
     * the name tells them apart.
     */
    private void driver(String type, String id, String name, double lat, double lng) {
        db("AvailableDrivers/" + type + "/" + id).setValue(Collections.singletonMap("l", Arrays.asList(lat, lng)));
        User driver = new User();
        driver.setName(name);
        driver.setRates("5");
        driver.setCarName("Swift");
        driver.setCarNumber("OD02AB1234");
        db("DriversInformation/" + id).setValue(driver);
    }

    @Before
    public void startHomeAtAFix() throws Exception {
        SharedHelper.putKey(app(), "ID", "r1");
        // d1 shares the fix's longitude and is 20.4225 − 20.4095 = 0.013 degrees north; d2 shares
        // its latitude and is 84.2892 − 84.2792 = 0.01 degrees east.
        driver("auto", "d1", "Driver One", 20.4225, 84.2792);
        driver("mini", "d2", "Driver Two", 20.4095, 84.2892);
        // Only d1 gets a token; the request check later sends to d1.
        db("Tokens/d1").setValue(Collections.singletonMap("token", "tok-d1"));
        // One expired-coupon entry for r1, with id c3.
        db("RiderCouponsExpired/r1/x").setValue(Collections.singletonMap("id", "c3"));
        FavPlace temple = new FavPlace();
        temple.setPlaceName("Temple");
        temple.setLat(20.38);
        temple.setLng(84.31);
        db("RiderFavLocations/r1/f1").setValue(temple);

        // Permission must be granted before the build, or starting location would ask for it
        // instead.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        // The cast fails if flContent holds any other fragment at startup.
        fragment = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.flContent);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.4095);
        fix.setLongitude(84.2792);
        // The provider is GPS_PROVIDER, the one Util.Location registers for, so its listener
        // receives this fix.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        // Nothing below runs until the fix has become an address in the pickup field.
        waitUntil(() -> text(R.id.tvPickup).equals(STATION));
    }

    @After
    public void closeHome() {
        // Walks Home through pause, stop and destroy in lifecycle order, so it does not keep
        // running into the next test.
        controller.pause().stop().destroy();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Scans every marker on the fragment's map.
     */
    private boolean hasMarker(String title) {
        for (Marker marker : fragment.mMap.getMarkers())
            if (title.equals(marker.getTitle()))
                return true;
        return false;
    }

    /** Types into the search field and taps the first row once {@code rows} are listed. */
    private void search(String query, int rows) throws Exception {
        ((EditText) view(R.id.etLocation)).setText(query);
        RecyclerView list = (RecyclerView) view(R.id.rvPlaces);
        // Row 0 must also be bound; the count alone can be right before layout has created any
        // view holder.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // idle() lets the tap's effects run before the caller checks fields.
        idle();
    }

    private void chooseCollege() throws Exception {
        view(R.id.tvDestination).performClick();
        search("college", 1);
        // A value such as "7 mins" shows that the estimate for the new destination has arrived.
        waitUntil(() -> text(R.id.tvTimeAuto).matches("\\d+ mins"));
    }

    /** The fare of the route from the fix to {@code destination}, from the directions reply and the prices. */
    private static String fare(String destination) throws Exception {
        // The origin is always the setup fix; destination is "lat,lng".
        String url = URLHelper.maps_base + "directions/json?origin=20.4095,84.2792&destination=" + destination;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token; the first
            // leg of the first route is used.
            JSONObject leg = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
            double km = leg.getJSONObject("distance").getDouble("value") / 1000;
            // For example, 5200 m and 830 s give km = 5.2 and min = round(13.83) = 14.
            long min = Math.round(leg.getJSONObject("duration").getDouble("value") / 60);
            // Continuing the example: 30 + 5.2 × 12 + 14 = 106.4, formatted with two decimals as
            // "₹106.40".
            return "₹" + new DecimalFormat("#.00").format(30 + km * 12 + min);
        }
    }

    @Test
    public void fixPlacesRiderAndDriversAndEstimates() throws Exception {
        // The "You" marker is already there when setup ends.
        assertTrue(hasMarker("You"));
        waitUntil(() -> hasMarker("Driver One"));
        // Auto has a driver and so an estimate; sedan has none and shows the no_autos text.
        waitUntil(() -> text(R.id.tvTimeAuto).matches("\\d+ mins")
                && text(R.id.tvTimeSedan).equals(app().getString(R.string.no_autos)));

        view(R.id.selectedMiniCar).performClick();
        // Choosing mini swaps the markers, so only drivers of the selected type are shown.
        waitUntil(() -> hasMarker("Driver Two") && !hasMarker("Driver One"));
    }

    @Test
    public void searchPicksAndMapDrags() throws Exception {
        view(R.id.tvPickup).performClick();
        // Opening pickup shows the places panel with four default rows before anything is typed.
        assertTrue(shown(R.id.clWTG));
        assertEquals(4, ((RecyclerView) view(R.id.rvPlaces)).getAdapter().getItemCount());
        search("hospital", 1);
        assertEquals(HOSPITAL, text(R.id.tvPickup));
        // The pickup coordinates come from the chosen row.
        assertEquals(new LatLng(20.43, 84.265), Common.pickupLocation);

        view(R.id.tvDestination).performClick();
        search("old town", 1);
        assertEquals(app().getString(R.string.service_unavailable_location), ShadowToast.getTextOfLatestToast());
        // An out-of-service destination gives a toast and leaves the destination unset.
        assertNull(Common.destinationLocation);
        view(R.id.tvDestination).performClick();
        search("college", 1);
        assertEquals(COLLEGE, text(R.id.tvDestination));
        assertEquals(new LatLng(20.46, 84.33), Common.destinationLocation);
        // Ride-now is enabled once both pickup and destination are set.
        assertTrue(view(R.id.btnRideNow).isEnabled());

        view(R.id.tvPickup).performClick();
        idle();
        // Moves the main looper's clock two seconds ahead before the map is moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fragment.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.5, 84.33)));
        waitUntil(() -> text(R.id.tvPickup).startsWith("Hill View College"));
        // A pickup moved far north, to latitude 23.5, is geocoded but marked as outside service.
        assertTrue(shown(R.id.cvServiceUnavailable));
        Thread.sleep(300);
        idle();
        // About 0.001 degrees from the favourite place; the pickup is back inside service and
        // ride-now returns.
        fragment.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(20.381, 84.309)));
        waitUntil(() -> text(R.id.tvPickup).startsWith("Riverside Temple"));
        assertTrue(!shown(R.id.cvServiceUnavailable) && shown(R.id.cvRideNow));
    }

    /**
     * Opens the confirm panel, types the coupon and books; an empty string means no coupon.
     */
    private void accept(String coupon) {
        view(R.id.btnRideNow).performClick();
        ((EditText) view(R.id.etCoupon)).setText(coupon);
        view(R.id.btnAcceptBook).performClick();
        idle();
    }

    @Test
    public void fareCouponDriverAndRequest() throws Exception {
        chooseCollege();
        view(R.id.btnRideNow).performClick();
        assertTrue(shown(R.id.cvConfirmBook));
        // The confirm panel repeats the pickup and destination addresses in full.
        assertEquals(STATION, text(R.id.tvFinalPickup));
        assertEquals(COLLEGE, text(R.id.tvFinalDestination));
        String college = fare("20.46,84.33");
        // The shown fee must equal the fare worked out independently for the same coordinates.
        waitUntil(() -> text(R.id.tvFee).equals(college));

        accept("NOPE");
        assertEquals(app().getString(R.string.coupon_no_found), ShadowToast.getTextOfLatestToast());
        // An unknown coupon only raises a toast; the search for an auto still starts.
        assertEquals(app().getString(R.string.looking_for_auto), text(R.id.tvSearchingCarState));
        waitUntil(() -> shown(R.id.cvCallDriver) && text(R.id.tvDriverName).equals("Driver One"));
        // rates "5" gives exactly 5 stars; the delta is 0.
        assertEquals(5f, ((MaterialRatingBar) view(R.id.ratingBar)).getRating(), 0);
        assertEquals("Swift", text(R.id.tvNameCarDriver));
        assertEquals("OD02A", text(R.id.tvNumberCar1));
        assertEquals("1234", text(R.id.tvNumberCar2));
        waitUntil(() -> {
            for (Marker marker : fragment.mMap.getMarkers())
                if (marker.getPosition().equals(new LatLng(20.4225, 84.2792)) && "You".equals(marker.getTitle()))
                    return true;
            return false;
        });

        view(R.id.btnRequest).performClick();
        waitUntil(() -> "Request sent to the driver".equals(ShadowToast.getTextOfLatestToast()));
        view(R.id.btnRequest).performClick();
        // A second request straight after the first is refused with a wait message instead of
        // being sent.
        assertEquals("Wait a moment to try again", ShadowToast.getTextOfLatestToast());

        view(R.id.btnCancelRide).performClick();
        // Cancelling returns to the ride-now card.
        assertTrue(shown(R.id.cvRideNow));
        accept("OLD50");
        // The expired coupon is refused, but the booking still goes on to a driver.
        assertEquals(app().getString(R.string.coupon_expired), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> shown(R.id.cvCallDriver));
        view(R.id.btnCancelRide).performClick();
        accept("RIDE10");
        assertEquals("10.0% " + app().getString(R.string.coupon_applied), ShadowToast.getTextOfLatestToast());
        // The 10% coupon is shown as "10.0%" and kept as the fraction 10 / 100 = 0.1.
        assertEquals("0.1", Common.discount.discount);
        waitUntil(() -> shown(R.id.cvCallDriver));
        view(R.id.btnCancelRide).performClick();
        // Cancelling resets the discount to "0".
        assertEquals("0", Common.discount.discount);
        accept("RIDE10");
        // The same code is accepted again after a cancel.
        assertEquals("0.1", Common.discount.discount);
        waitUntil(() -> shown(R.id.cvCallDriver));
        view(R.id.btnCancelRide).performClick();

        // A route of over an hour ("1 hour 32 mins") is priced by its whole duration.
        view(R.id.tvDestination).performClick();
        search("lake", 1);
        view(R.id.btnRideNow).performClick();
        String lake = fare("20.1,84.2");
        // The long route's fee must also match fare.
        waitUntil(() -> text(R.id.tvFee).equals(lake));

        // Removing d1 leaves no auto driver, since d2 is a mini.
        db("AvailableDrivers/auto/d1").setValue(null);
        accept("");
        waitUntil(() -> "No available any driver near you".equals(ShadowToast.getTextOfLatestToast()));
        // With no driver the search ends, and the screen goes back to ride-now with the searching
        // card hidden.
        assertTrue(shown(R.id.cvRideNow) && !shown(R.id.cvSearchingCar));
    }

    @Test
    public void offlinePanelAndRetry() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitUntil(() -> shown(R.id.clStatus));

        view(R.id.btnRetry).performClick();
        // Six seconds of real time pass while still offline, and the panel must stay.
        Thread.sleep(6000);
        idle();
        assertTrue(shown(R.id.clStatus));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        view(R.id.btnRetry).performClick();
        // A retry after the network is restored hides the panel.
        waitUntil(() -> !shown(R.id.clStatus));
    }
}
