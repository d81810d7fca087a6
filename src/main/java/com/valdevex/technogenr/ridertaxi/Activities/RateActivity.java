/*
 * Collects a star rating for the driver of the current trip, whose ID is taken from
 * Common.currentRiderStatus when the screen opens. Pressing the button with a non-zero rating
 * stores that rating, recomputes the driver's average from every stored rating, and returns to
 * Home. Nothing is written until then.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.R;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import mehdi.sakout.fancybuttons.FancyButton;

/**
 * After a trip the rider rates its driver. Each rating is kept under RateDetails/<driverID>, and
 * the driver's average goes to DriversInformation/<driverID>/rates as a number string.
 */
public class RateActivity extends AppCompatActivity {
    private MaterialRatingBar ratingBar;
    private String driverID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        driverID = Common.currentRiderStatus.getDriverID();
        ratingBar = findViewById(R.id.ratingBar);
        FancyButton btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRate();
            }
        });
    }

    private void submitRate() {
        // A rating of zero means no star was chosen, so nothing is written and the rider is asked
        // to pick one.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(this, getString(R.string.choose_rating), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> rate = new HashMap<>();
        rate.put("riderID", Common.userID);
        // Stored as a double so the averaging pass below can read every entry through Number.
        rate.put("rates", (double) ratingBar.getRating());

        final DatabaseReference rateDetails = FirebaseDatabase.getInstance().getReference("RateDetails").child(driverID);
        // Each rating is pushed under a new child key, so repeat ratings from the same rider add
        // entries instead of replacing one.
        rateDetails.push().setValue(rate);
        // The read starts after the push, so the new rating is among the children summed. For
        // stored ratings 4 and 5 the sum is 9, the count is 2 and the stored average is "4.5".
        rateDetails.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                double sum = 0;
                int count = 0;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Map<String, Object> value = (Map<String, Object>) postSnapshot.getValue();
                    sum += ((Number) value.get("rates")).doubleValue();
                    count++;
                }
                FirebaseDatabase.getInstance().getReference("DriversInformation").child(driverID)
                        .child("rates").setValue(String.valueOf(sum / count));

                Intent intent = new Intent(RateActivity.this, Home.class);
                // Clearing the task leaves Home as the only screen, so Back cannot return to this
                // rating form; if the read is cancelled, the rider stays here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
