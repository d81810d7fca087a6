/*
 * Entry screen that decides whether a rider goes to Home or to sign-up. If an ID is already
 * stored, it checks at once whether RidersInformation holds a node for it. Otherwise it waits for
 * the button, which starts Account Kit phone verification. A successful result fetches the
 * account, stores its ID, and runs the same registration check with the phone number. The phone
 * and ID fields carry those values into the sign-up intent, and the waiting dialog covers the
 * account fetch.
 */
package com.valdevex.technogenr.ridertaxi.Activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.R;
import com.valdevex.technogenr.ridertaxi.Util.Utilities;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import dmax.dialog.SpotsDialog;

import mehdi.sakout.fancybuttons.FancyButton;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Login extends AppCompatActivity {
    /**
     * Tags the Account Kit request so onActivityResult can recognise its result.
     */
    private static int REQUEST_CODE = 2000;
    private FancyButton btnContinue;

    private AlertDialog waitingDialog;
    private Utilities utilities;
    private View contextView;
    private String phone;
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the default font before setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/NotoSans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_login);

        utilities = new Utilities();
        waitingDialog = new SpotsDialog(this);
        ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        contextView = findViewById(R.id.root);
        btnContinue = (FancyButton) findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPhone();
            }
        });

        // A non-empty stored ID means this device has verified a phone before, so the rider skips
        // verification and goes straight to the registration check.
        if (!SharedHelper.getKey(getApplicationContext(), "ID").equals("")) {
            Common.userID = SharedHelper.getKey(getApplicationContext(), "ID");
            // Only the Account Kit success callback sets the phone, so on this path sign-up gets
            // the stored ID and no phone.
            ID = Common.userID;
            verifyIsRegistered();
        }

        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(1400)
                .setStartDelay(700)
                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR)
                .setAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        shimmer.start(tv);
    }

    /**
     * Takes the ID from SharedHelper rather than from the ID field, so the key must be stored
     * before this is called. The listener removes itself on its first callback, which makes it a
     * one-shot read. An existing node opens Home. A missing node opens SignUpActivity with "phone"
     * and "id" extras, and this activity stays in the back stack.
     */
    private void verifyIsRegistered() {
        final DatabaseReference user = FirebaseDatabase.getInstance()
                .getReference("RidersInformation")
                .child(SharedHelper.getKey(Login.this, "ID"));
        user.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Detaching first stops later edits to this node, such as the one sign-up makes,
                // from running the navigation again.
                user.removeEventListener(this);

                if (dataSnapshot.getValue() != null) {
                    loginSuccess();
                } else {
                    waitingDialog.dismiss();
                    Intent signIn = new Intent(Login.this, SignUpActivity.class);
                    signIn.putExtra("phone", phone);
                    signIn.putExtra("id", ID);
                    startActivity(signIn);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                waitingDialog.dismiss();
                displayMessage(getString(R.string.failed));
            }
        });
    }

    /**
     * Opens Account Kit's phone login with the TOKEN response type. The result comes back to
     * onActivityResult under REQUEST_CODE.
     */
    public void verifyPhone() {
        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder builder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * finish removes Login from the back stack, so Back from Home does not return here.
     */
    private void loginSuccess() {
        startActivity(new Intent(Login.this, Home.class));
        finish();
    }

    private void displayMessage(String message) {
        utilities.displayMessage(contextView, getApplicationContext(), message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or no data are ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            // The login result travels under the "account_kit_log_in_result" extra. An error or a
            // cancel shows a toast and stops there.
            AccountKitLoginResult result = data.getParcelableExtra("account_kit_log_in_result");
            if (result.getError() != null) {
                Toast.makeText(this, "" + result.getError().getErrorType().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } else if (result.wasCancelled()) {
                Toast.makeText(this, "Cancel login", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // A result that is neither an error nor cancelled, but carries no token, does
                // nothing.
                if (result.getAccessToken() != null) {

                    //Show Waiting dialog
                    waitingDialog.show();
                    // Not cancelable while the account is fetched. It is dismissed before sign-up
                    // or on a failure, or goes away when Home opens and this activity finishes.
                    waitingDialog.setCancelable(false);
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                        @Override
                        public void onSuccess(final Account account) {
                            // The ID is saved before verifyIsRegistered because that method reads
                            // it back from SharedHelper to build the database path.
                            SharedHelper.putKey(getApplicationContext(), "ID", account.getId());
                            // Kept in a field so it can go to the sign-up screen as the "phone"
                            // extra if no profile exists yet.
                            phone = account.getPhoneNumber().toString();
                            ID = account.getId();
                            verifyIsRegistered();
                        }

                        @Override
                        public void onError(AccountKitError accountKitError) {
                            waitingDialog.dismiss();
                            displayMessage(getString(R.string.failed));
                        }
                    });

                }
            }
        }

    }


}
