/*
 * Shows the fare summary once a trip ends and moves the rider on to rating when the trip is
 * closed. onCreate shows a waiting dialog, fetches prices over HTTP and, when they arrive, fills
 * the date, discounted fee and addresses from the intent extras, then dismisses the dialog.
 * Meanwhile it reads the rider's profile once into Common.currentUser and keeps a listener on the
 * rider's RiderStatus node. When that status returns to searching, it resets the shared discount
 * and opens RateActivity in a cleared task. Common.userID must be set before the RiderStatus
 * reference is built, and the listener is removed in onDestroy.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.EvaluatorHelper;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Helper.URLHelper;
import com.valdevex.technogenr.ridertaxi.Listeners.HttpResponse;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.RiderStatus;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Prices;
import com.valdevex.technogenr.ridertaxi.R;
import com.valdevex.technogenr.ridertaxi.Util.Network;

import dmax.dialog.SpotsDialog;

import java.util.Calendar;

public class TripDetailActivity extends AppCompatActivity {

    private TextView tvFrom;
    private TextView tvTo;
    private TextView tvFee;
    private TextView tvDate;
    /**
     * Spinner shown from onCreate until the prices response has filled the summary.
     */
    private AlertDialog waitingDialog;
    private FirebaseDatabase database;
    /**
     * Points at RiderStatus/<userID>, so it is built only after Common.userID is read from
     * SharedHelper.
     */
    private DatabaseReference riderStatus;
    private DatabaseReference riderInformation;
    /**
     * Kept so onDestroy can detach the exact listener registered in loadUser.
     */
    private ValueEventListener statusListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);

        waitingDialog = new SpotsDialog(TripDetailActivity.this);
        waitingDialog.show();

        initViews();

        // SET Common.userId
        Common.userID = SharedHelper.getKey(TripDetailActivity.this, "ID");

        // REQUEST THE PRICES
        Network network = new Network(TripDetailActivity.this);
        // The response arrives asynchronously, so the summary is filled and the dialog dismissed
        // only once prices are in; until then the dialog stays up.
        network.httpRequest(URLHelper.get_prices, new HttpResponse() {
            @Override
            public void httpResponseSuccess(String response) {
                Common.prices = new Gson().fromJson(response, Prices.class);
                settingInformation();
            }
        });

        database = FirebaseDatabase.getInstance();
        riderStatus = database.getReference("RiderStatus").child(Common.userID);
        riderInformation = database.getReference("RidersInformation");
        loadUser();
    }

    /**
     * Opens the summary of a dropped-off trip, with every trip field passed as an extra. This uses
     * CLEAR_TOP rather than CLEAR_TASK.
     */
    public static Intent summaryIntent(Context context, RiderStatus status) {
        // Each extra key here must match what settingInformation reads; "total" is read back with
        // getDoubleExtra and falls back to 0.0 when absent.
        Intent i = new Intent(context, TripDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("start_address", status.getTrip().getStartAddress());
        i.putExtra("end_address", status.getTrip().getEndAddress());
        i.putExtra("time", status.getTrip().getTime());
        i.putExtra("distance", status.getTrip().getDistance());
        i.putExtra("total", status.getTrip().getTotal());
        i.putExtra("location_start", status.getTrip().getLocationStart());
        i.putExtra("location_end", status.getTrip().getLocationEnd());
        return i;
    }

    private void initViews() {
        tvDate = findViewById(R.id.tvDate);
        tvFee = findViewById(R.id.tvFee);
        tvFrom = findViewById(R.id.tvFrom);
        tvTo = findViewById(R.id.tvTo);
    }

    private void loadUser() { // HANDLE EVENT
        // Reads the same "ID" key as Common.userID, once, and fills Common.currentUser; a
        // cancelled read leaves it unchanged.
        riderInformation
                .child(SharedHelper.getKey(getApplicationContext(), "ID"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Common.currentUser = dataSnapshot.getValue(User.class);
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });

        // Listens until onDestroy and fires on every status change. A return to the searching state
        // moves the rider to RateActivity.
        statusListener = riderStatus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            RiderStatus status = dataSnapshot.getValue(RiderStatus.class);
                EvaluatorHelper.evaluateStatus(status.getStatus(), new EvaluatorHelper.StatusEvaluatorInterface() {
                    @Override
                    public void onSearching() {
                        Intent intent = new Intent(TripDetailActivity.this, RateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Resetting the discount to "0" makes later fee calculations subtract
                        // nothing until a new code is applied.
                        Common.discount.discount = "0";
                        Common.discount.code = "";
                        Common.discount.id = "";
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNavigation() {}

                    @Override
                    public void onPickedUp() {}

                    @Override
                    public void onStarted() {}

                    @Override
                    public void onDropped() {}
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void settingInformation() {
        if (getIntent() != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based
            String date = String.format("%s, %d/%d", convertToDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
            tvDate.setText(date);
            // The discount is a fraction of the fare: total 200 with discount "0.1" gives 200 - 20
            // = 180, shown as "₹ 180.00".
            Double fee = getIntent().getDoubleExtra("total", 0.0);
            // WE NEED REMOVE THE DISCOUNT IF AVAILABLE
            fee = fee - (fee * Double.parseDouble(Common.discount.discount));
            tvFee.setText(String.format("₹ %.2f", fee));
            tvFrom.setText(getIntent().getStringExtra("start_address"));
            tvTo.setText(getIntent().getStringExtra("end_address"));

            // location_end is expected as "lat,lng"; both parts are parsed as doubles.
            String[] location_coord = getIntent().getStringExtra("location_end").split(",");
            LatLng location = new LatLng(Double.parseDouble(location_coord[0]), Double.parseDouble(location_coord[1]));
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pickup and destination are cleared both here and in onStart, so they are null whenever
        // this screen is shown or left.
        Common.destinationLocation = null;
        Common.pickupLocation = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener keeps firing after the activity is gone and could start
        // RateActivity from a destroyed screen.
        riderStatus.removeEventListener(statusListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Common.destinationLocation = null;
        Common.pickupLocation = null;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 (SUNDAY) to 7 (SATURDAY); any other number gives "UNK".
     */
    private String convertToDayOfWeek(int num) {
        switch (num) {
            case 1:
                return "SUNDAY";
            case 2:
                return "MONDAY";
            case 3:
                return "TUESDAY";
            case 4:
                return "WEDNESDAY";
            case 5:
                return "THURSDAY";
            case 6:
                return "FRIDAY";
            case 7:
                return "SATURDAY";
            default:
                return "UNK";
        }
    }
}
