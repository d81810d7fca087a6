/*
 * Shared Robolectric setup for the rider tests. hostSetUp starts the local server once per JVM and
 * points the app at it through the ridertaxi.* system properties. It also pauses the Choreographer
 * and creates Picasso's provider. setUpHost adds a fresh database instance and resets every Common
 * field it touches, so each test starts empty. The helpers build a sample trip status, run the
 * looper, poll for a condition and follow the next started activity.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;

import com.facebook.accountkit.AccountKit;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.History;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Locations;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.RiderStatus;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Coupon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part for every test: the stub server (once per JVM, the app pointed at it through
 * the ridertaxi.* properties), a paused Choreographer (SpotsDialog animates forever), Picasso's
 * provider, an empty database stand-in and fresh shared state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class RiderTestBase {

    /**
     * The ridertaxi.api property doubles as the once-per-JVM guard. Java is run on the single-file
     * source with argument "0", stdout and stderr are merged, and the base URL is read from the
     * first line it prints.
     */
    public static void startStubServer() throws Exception {
        if (System.getProperty("ridertaxi.api") != null)
            return;
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String base = line.substring(line.indexOf("http://"));
        // Destroys the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty("ridertaxi.api", base);
        // The maps base is the same server with "maps/api/" appended, so the base read above must
        // end with a slash.
        System.setProperty("ridertaxi.maps", base + "maps/api/");
        System.setProperty("ridertaxi.fcm", base);
    }

    public static void hostSetUp() throws Exception {
        startStubServer();
        ShadowChoreographer.setPaused(true);
        // Acquiring a client for this authority makes Robolectric create the provider now; the
        // client is released at once.
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.valdevex.technogenr.ridertaxi.com.squareup.picasso");
        client.release();
    }

    @Before
    public void setUpHost() throws Exception {
        hostSetUp();
        // Nulling the cached static instance makes the next getInstance build a new database, so
        // no data leaks between tests.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountKit.setVerifiedPhone(null);

        // Defaults every test relies on: a "0" discount with an empty code, empty lists and
        // places, and car type "auto", which TripTest's AvailableDrivers/auto path matches.
        Common.userID = null;
        Common.currentUser = null;
        Common.currentRiderStatus = null;
        Common.discount = new Coupon();
        Common.discount.discount = "0";
        Common.discount.code = "";
        Common.prices = null;
        Common.couponsExpired = new ArrayList<>();
        Common.userLocations = new Locations();
        Common.favPlaces = new ArrayList<>();
        Common.carType = "auto";
        Common.driverID = null;
        Common.driverFound = false;
        Common.currenLocation = null;
        Common.pickupLocation = null;
        Common.destinationLocation = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** A status as the driver's side writes it: driver d1, a 10% discount and a 200 trip. */
    protected static RiderStatus tripStatus(String value) {
        // locationStart and locationEnd are "lat,lng" strings; the pickup 20.41, 84.28 equals the
        // start point.
        RiderStatus status = new RiderStatus();
        status.setStatus(value);
        status.setDriverID("d1");
        status.setPickupLat(20.41);
        status.setPickupLng(84.28);
        Coupon discount = new Coupon();
        discount.discount = "0.1";
        status.setDiscount(discount);
        History trip = new History();
        trip.setTotal(200);
        trip.setStartAddress("Station Square Market");
        trip.setEndAddress("Hill View College");
        trip.setLocationStart("20.41,84.28");
        trip.setLocationEnd("20.46,84.33");
        status.setTrip(trip);
        return status;
    }

    /** Runs the main looper for a moment (frames included), letting replies from the server in. */
    protected static void idle() {
        // Advances the paused looper clock by 100 ms, running every task due in that time, frames
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline uses wall-clock time because replies come from the server process. The
        // 20 ms sleep gives those threads time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition that turns true at the last moment
        // still passes; otherwise the test fails with this message.
        assertTrue("condition not met in 10 s", condition.call());
    }

    /** Builds and starts the activity that {@code from} started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll pops one intent off the queue, so an older started intent left unconsumed is
        // returned before the one expected.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent next = started[0];
        // Fails when no intent arrived in time or it targets a different class than expected.
        assertTrue("expected " + expected.getSimpleName() + " but got " + next,
                next != null && next.getComponent().getClassName().equals(expected.getName()));
        // setup runs create, start, resume and makes the activity visible, as the system would.
        return Robolectric.buildActivity(expected, next).setup();
    }
}
