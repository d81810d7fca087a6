/*
 * Static state read and written across the rider's screens, plus helpers that build network
 * clients and send a ride request. None of it is persisted: each field lives as long as the
 * process, and callers must set userID, prices and the locations before code that reads them runs.
 * The static block fills the default coupon when the class loads, before any screen can read it.
 */
package com.valdevex.technogenr.ridertaxi.Common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Helper.URLHelper;
import com.valdevex.technogenr.ridertaxi.Listeners.IFCMService;
import com.valdevex.technogenr.ridertaxi.Listeners.googleAPIInterface;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.FavPlace;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.Locations;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.RiderStatus;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Coupon;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Prices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * State shared by the rider's screens, and the clients of the outside services.
 */
public class Common {
    /**
     * Keys the rider's nodes in RiderStatus, Chats, RiderHistory and RidersInformation, and is
     * sent as riderID in ride requests.
     */
    public static String userID;
    public static User currentUser;
    public static RiderStatus currentRiderStatus;
    /**
     * Never null; discount is a fraction string, "0" meaning none.
     */
    public static Coupon discount = new Coupon();
    public static Prices prices;
    public static ArrayList<Coupon> couponsExpired = new ArrayList<>();
    public static Locations userLocations = new Locations();
    public static ArrayList<FavPlace> favPlaces = new ArrayList<>();
    /**
     * Names the AvailableDrivers child searched for cars and picks the car icon; "auto" applies
     * until another type is set.
     */
    public static String carType = "auto";
    public static String driverID;
    public static boolean driverFound = false;
    public static LatLng currenLocation;
    public static LatLng pickupLocation;
    public static LatLng destinationLocation;

    static {
        discount.discount = "0";
        discount.code = "";
    }

    public static double getPrice(double km, int min) {
        // Call only once prices is set. Example: a base fare of 2, 1.5 per km and 0.2 per minute
        // give 2 + 10 × 1.5 + 20 × 0.2 = 21 for 10 km and 20 minutes.
        return prices.baseFare + km * prices.pricePerKm + min * prices.pricePerMin;
    }

    public static googleAPIInterface getGoogleAPI() {
        // A new Retrofit client is built on every call. Only the scalars converter is added, so
        // this interface's calls exchange plain strings.
        return new Retrofit.Builder()
                .baseUrl(URLHelper.maps_base)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(googleAPIInterface.class);
    }

    public static IFCMService getFCMService() {
        return new Retrofit.Builder()
                .baseUrl(URLHelper.fcm_base)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IFCMService.class);
    }

    /**
     * Reads the driver's push token from Tokens/<driverID> and sends the ride request with the
     * rider's ID and the pickup point. The rider is told whether the push service accepted it.
     */
    public static void sendRequestToDriver(String driverID, final IFCMService mService,
                                           final Context context, final LatLng location) {
        FirebaseDatabase.getInstance().getReference("Tokens").child(driverID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The token node is read as a map. If it is missing, the request still
                        // goes out, with an empty "to" field.
                        Map<String, Object> token = (Map<String, Object>) dataSnapshot.getValue();

                        Map<String, String> data = new HashMap<>();
                        data.put("riderID", userID);
                        // The pickup coordinates travel as strings because the data map holds only
                        // strings.
                        data.put("lat", String.valueOf(location.latitude));
                        data.put("lng", String.valueOf(location.longitude));

                        Map<String, Object> body = new HashMap<>();
                        body.put("to", token == null ? "" : token.get("token"));
                        body.put("data", data);

                        mService.sendMessage(body).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                boolean sent = false;
                                try {
                                    // The push service's JSON reply reports delivered messages in
                                    // "success". A null body, bad JSON or a missing key lands in
                                    // the catch and leaves sent false.
                                    sent = new JSONObject(response.body()).getInt("success") == 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(context, sent ? "Request sent to the driver" : "Request failed",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Prefixing an empty string turns a null message into the text
                                // "null" instead of passing null to the toast.
                                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}
