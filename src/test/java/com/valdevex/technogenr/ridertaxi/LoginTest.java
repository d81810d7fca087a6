/*
 * Tests of Login and SignUpActivity. verify presses Continue and builds the verification activity
 * from the intent Login started for result. It then types a phone or backs out, and returns that
 * activity's result to Login. stored reads one value back from the database. The tests cover the
 * ID taken from the phone, the choice between sign-up and Home, the saved rider record, and the
 * cases that are refused.
 */
package com.valdevex.technogenr.ridertaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valdevex.technogenr.ridertaxi.Activities.Home;
import com.valdevex.technogenr.ridertaxi.Activities.Login;
import com.valdevex.technogenr.ridertaxi.Activities.SignUpActivity;
import com.valdevex.technogenr.ridertaxi.Helper.SharedHelper;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in by phone, and sign up a new rider. */
public class LoginTest extends RiderTestBase {

    /** Continue -> the verification screen -> its result handed back to Login. */
    private void verify(Login login, String phone) {
        // Continue starts the verification screen for a result; the request is taken from the
        // for-result queue so its intent can build that screen.
        login.findViewById(R.id.btnContinue).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The same request is also recorded in the plain started-activity queue; popping it here
        // keeps a later follow() from picking it up in place of the next screen.
        shadowOf(login).getNextStartedActivity();
        Activity verification = Robolectric.buildActivity(AccountKitActivity.class, request.intent).setup().get();
        // The form is the content view's first child: child 0 is the phone field and child 1 the
        // button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) verification.findViewById(android.R.id.content)).getChildAt(0);
        // A null phone means the rider backs out, which gives a cancelled result.
        if (phone == null) {
            verification.onBackPressed();
        } else {
            ((EditText) form.getChildAt(0)).setText(phone);
            form.getChildAt(1).performClick();
        }
        // Hands the verification screen's result code and data to Login as a reply to the original
        // request, then idles so Login's follow-up work runs.
        shadowOf(login).receiveResult(request.intent, shadowOf(verification).getResultCode(),
                shadowOf(verification).getResultIntent());
        idle();
    }

    /**
     * The anonymous listener can only fill a one-element array, and the idle lets its callback
     * run. The method returns null if nothing is stored at the path or no reply came in time.
     */
    private Object stored(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void newRiderSignsUpAndReachesHome() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // "+91 5550100" becomes ID "915550100": only the digits are kept, without the plus and the
        // space.
        verify(login, "+91 5550100");
        assertEquals("915550100", SharedHelper.getKey(login, "ID"));

        ActivityController<SignUpActivity> signUp = follow(login, SignUpActivity.class);
        ((EditText) signUp.get().findViewById(R.id.etName)).setText("Asha");
        signUp.get().findViewById(R.id.btnSave).performClick();
        idle();

        // The saved record is read back as a map; the phone must be kept as typed, with its plus
        // and space.
        Map<String, Object> rider = (Map<String, Object>) stored("RidersInformation/915550100");
        assertEquals("Asha", rider.get("name"));
        assertEquals("+91 5550100", rider.get("phone"));
        follow(signUp.get(), Home.class);
    }

    @Test
    public void knownRiderGoesHome() throws Exception {
        User rider = new User();
        rider.setName("Ravi");
        // With a record already under 5550101, the verified rider goes straight to Home instead of
        // sign-up.
        db("RidersInformation/5550101").setValue(rider);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        verify(login, "5550101");
        follow(login, Home.class);
    }

    @Test
    public void storedIdSkipsVerificationAndSignUpSavesUnderIt() throws Exception {
        // With an ID already stored, Login skips verification entirely and opens sign-up, which
        // must save under that ID.
        SharedHelper.putKey(app(), "ID", "5550102");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        ActivityController<SignUpActivity> signUp = follow(login, SignUpActivity.class);
        ((EditText) signUp.get().findViewById(R.id.etName)).setText("Mina");
        signUp.get().findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Mina", ((Map<String, Object>) stored("RidersInformation/5550102")).get("name"));
    }

    @Test
    public void cancelledVerificationAndEmptyNameAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Backing out must show the "Cancel login" toast and start nothing.
        verify(login, null);
        assertEquals("Cancel login", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // No result data, then a token whose account cannot be fetched: the waiting dialog goes.
        login.findViewById(R.id.btnContinue).performClick();
        // The request intent is taken from the plain queue here, since only the intent is needed
        // to send replies.
        Intent request = shadowOf(login).getNextStartedActivity();
        // First a cancel with no data, then OK with token "t". No phone was verified in this test,
        // so the account fetch fails, and the waiting dialog must be closed either way.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(
                "account_kit_log_in_result", new AccountKitLoginResult(new AccessToken("t"), false)));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Sign-up opened directly with phone and id "1". Saving with an empty name must set the
        // name_required error, store nothing and start nothing.
        Intent intent = new Intent(app(), SignUpActivity.class).putExtra("phone", "1").putExtra("id", "1");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        signUp.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(app().getString(R.string.name_required),
                ((EditText) signUp.findViewById(R.id.etName)).getError().toString());
        assertNull(stored("RidersInformation/1"));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
