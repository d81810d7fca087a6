/*
 * Loads the rider's record once into the user field and shows its name, phone and avatar. On save
 * it writes the whole record back with the new name. setActivity and setDrawer must be called
 * before the view is created, and Save relies on the read having filled user first.
 */
package com.valdevex.technogenr.ridertaxi.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The rider's profile from RidersInformation/<riderID>; the name can be changed and saved.
 */
public class ProfileFragment extends Fragment {
    private AppCompatActivity appCompatActivity;
    private DrawerLayout drawer;
    /**
     * Kept so saveName writes to the same node the profile was read from.
     */
    private DatabaseReference riderInformation;
    /**
     * Holds every field read, so a save writes the phone and avatar URL back unchanged along with
     * the new name.
     */
    private User user;
    private MaterialEditText etName;
    private TextView tvPhone;
    private CircleImageView imgAvatar;

    public void setActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        etName = view.findViewById(R.id.etName);
        tvPhone = view.findViewById(R.id.tvPhone);
        imgAvatar = view.findViewById(R.id.imgAvatar);

        view.findViewById(R.id.cvDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        riderInformation = FirebaseDatabase.getInstance().getReference("RidersInformation").child(Common.userID);
        riderInformation.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(User.class);
                // A missing record is replaced by an empty User, so the views below and a later
                // save have an object to use.
                if (user == null)
                    user = new User();
                etName.setText(user.getName());
                tvPhone.setText(user.getPhone());
                // The avatar is loaded only when a URL is present; otherwise the layout's own
                // image stays.
                if (!TextUtils.isEmpty(user.getAvatarUrl()))
                    Picasso.get().load(user.getAvatarUrl()).into(imgAvatar);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return view;
    }

    private void saveName() {
        String name = etName.getText().toString().trim();
        // Trimmed text that is empty is refused with an error on the field, and nothing is
        // written.
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.name_required));
            return;
        }
        user.setName(name);
        // setValue replaces the node with user as a whole, which is why user keeps every field
        // read earlier.
        riderInformation.setValue(user).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The shared copy is updated only after the write succeeds, and the toast uses the
                // activity given through setActivity.
                Common.currentUser = user;
                Toast.makeText(appCompatActivity, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
