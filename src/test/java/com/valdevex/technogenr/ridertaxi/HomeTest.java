/*
 * Robolectric tests of the Home activity, run as rider "r1". startHome stores that ID and grants
 * fine location before building the activity, and shown idles and then reads the fragment in
 * flContent. The tests drive the drawer menu and check the fragment swaps, started intents and
 * sign-out. They then follow a saved place from the locations dialog through DefineLocation into
 * Common.userLocations. Finally they check how the RiderStatus record present at start picks the
 * next screen. Common and the database are reset by RiderTestBase before each test.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valdevex.technogenr.ridertaxi.Activities.DefineLocation;
import com.valdevex.technogenr.ridertaxi.Activities.Home;
import com.valdevex.technogenr.ridertaxi.Activities.Login;
import com.valdevex.technogenr.ridertaxi.Activities.TrackingTrip;
import com.valdevex.technogenr.ridertaxi.Activities.TripDetailActivity;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Fragments.HistoryFragment;
import com.valdevex.technogenr.ridertaxi.Fragments.HomeFragment;
import com.valdevex.technogenr.ridertaxi.Fragments.ProfileFragment;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The drawer, saved places and resuming a trip on start. */
public class HomeTest extends RiderTestBase {

    /**
     * Holds the Home built by the latest startHome call, so the drawer test can pause, stop and
     * destroy it after signing out; each call replaces it.
     */
    private ActivityController<Home> controller;

    /**
     * The ID and permission are set before setup so they are in place when create, start and
     * resume run; the idle afterwards lets queued database replies reach the activity.
     */
    private Home startHome() throws Exception {
        SharedHelper.putKey(app(), "ID", "r1");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        return controller.get();
    }

    private Fragment shown(Home home) {
        // Fragment transactions committed from a menu action run on the main looper, so without
        // this idle findFragmentById could still return the previous fragment.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void drawerShowsRiderAndSwapsScreens() throws Exception {
        // The record is written before Home starts, and the drawer header must then read "Asha"
        // from RidersInformation/r1.
        User rider = new User();
        rider.setName("Asha");
        db("RidersInformation/r1").setValue(rider);
        Home home = startHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvRiderName)).getText().toString());
        assertTrue(shown(home) instanceof HomeFragment);

        // performIdentifierAction with flag 0 invokes the item as a tap would; each swap is
        // checked before the next item is chosen.
        nav.getMenu().performIdentifierAction(R.id.nav_trip_history, 0);
        assertTrue(shown(home) instanceof HistoryFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertTrue(shown(home) instanceof ProfileFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(shown(home) instanceof HomeFragment);

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the app's package name; the About item must start an
        // ACTION_VIEW intent.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // Signing out must empty the stored ID, start Login and finish Home.
        nav.getMenu().performIdentifierAction(R.id.nav_signOut, 0);
        assertEquals("", SharedHelper.getKey(app(), "ID"));
        follow(home, Login.class);
        assertTrue(home.isFinishing());
        // After Home is destroyed, a new home location written to the database must not reach
        // Common.userLocations, so the read stays null.
        controller.pause().stop().destroy();
        db("RiderLocations/r1/home").setValue(new LatLng(20.43, 84.265));
        idle();
        assertNull(Common.userLocations.getHome());

        // The extra "itemSelected" set to 2 makes a new Home open on the profile screen instead of
        // the home one.
        Intent profileFirst = new Intent(app(), Home.class).putExtra("itemSelected", 2);
        assertTrue(shown(Robolectric.buildActivity(Home.class, profileFirst).setup().get()) instanceof ProfileFragment);
    }

    @Test
    public void savedPlaceIsWrittenAndReadBack() throws Exception {
        Home home = startHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_change_locations, 0);
        // The locations item opens a dialog; its work button must start DefineLocation with
        // typeLocation "work".
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnWork).performClick();
        Intent define = shadowOf(home).getNextStartedActivity();
        assertEquals("work", define.getStringExtra("typeLocation"));

        // This local controller hides the field and covers only DefineLocation.
        ActivityController<DefineLocation> controller = Robolectric.buildActivity(DefineLocation.class, define).setup();
        DefineLocation screen = controller.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.43);
        fix.setLongitude(84.265);
        // A GPS fix at 20.43, 84.265 is delivered, but fabAdd must stay disabled until the map
        // itself is clicked.
        shadowOf((LocationManager) app().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertFalse(screen.findViewById(R.id.fabAdd).isEnabled());

        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        // Clicking the map view enables fabAdd; pressing it must finish the screen and store the
        // fix as the work place, matched to within 1e-9.
        map.getView().performClick();
        idle();
        assertTrue(screen.findViewById(R.id.fabAdd).isEnabled());
        screen.findViewById(R.id.fabAdd).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(20.43, Common.userLocations.getWork().latitude, 1e-9);
        assertEquals(84.265, Common.userLocations.getWork().longitude, 1e-9);
    }

    @Test
    public void statusOnStartDecidesTheScreen() throws Exception {
        // With status SEARCHING, Home stays open and does not finish.
        db("RiderStatus/r1").setValue(tripStatus("SEARCHING"));
        Home home = startHome();
        assertFalse(home.isFinishing());

        // For each of these three statuses a fresh Home is built (earlier ones are left running).
        // It must start TrackingTrip with driverID "d1" and set the pickup latitude to 20.41, both
        // taken from tripStatus.
        for (String trip : new String[]{"STARTED", "NAVIGATION", "PICKED UP"}) {
            db("RiderStatus/r1").setValue(tripStatus(trip));
            home = startHome();
            assertEquals("d1", follow(home, TrackingTrip.class).getIntent().getStringExtra("driverID"));
            assertEquals(20.41, Common.pickupLocation.latitude, 1e-9);
        }

        // DROPPED must start the trip summary with total 200 from the stored trip, and must copy
        // the status coupon "0.1" into Common.discount.
        db("RiderStatus/r1").setValue(tripStatus("DROPPED"));
        home = startHome();
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals(TripDetailActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(200.0, summary.getDoubleExtra("total", 0), 1e-9);
        assertEquals("0.1", Common.discount.discount);
    }
}
