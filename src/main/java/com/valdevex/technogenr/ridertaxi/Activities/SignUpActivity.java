/*
 * Registers a rider whose phone number and record key arrive as the "phone" and "id" intent
 * extras. The phone is shown, and the typed name is checked and saved with it as a User before
 * Home opens.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.R;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * A verified phone without a RidersInformation record registers here: the rider's name is saved
 * with the phone under RidersInformation/<id>, then Home opens.
 */
public class SignUpActivity extends AppCompatActivity {
    private MaterialEditText etName;
    private String phone;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        phone = getIntent().getStringExtra("phone");
        // The id extra keys the record that saveUser writes, and the phone extra is both shown and
        // saved.
        id = getIntent().getStringExtra("id");

        ((TextView) findViewById(R.id.tvPhone)).setText(phone);
        etName = findViewById(R.id.etName);
        FancyButton btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });
    }

    private void saveUser() {
        String name = etName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and is refused with
        // an error on the field.
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.name_required));
            return;
        }

        final User user = new User();
        user.setName(name);
        user.setPhone(phone);
        // setValue replaces whatever is stored under this id with the new User.
        FirebaseDatabase.getInstance().getReference("RidersInformation").child(id).setValue(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Common.currentUser is set only after the write succeeds, so later
                        // screens see the stored record; if the write fails, the form stays open
                        // with no message.
                        Common.currentUser = user;
                        startActivity(new Intent(SignUpActivity.this, Home.class));
                        finish();
                    }
                });
    }
}
