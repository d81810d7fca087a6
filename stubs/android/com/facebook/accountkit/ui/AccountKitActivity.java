// Stand-in for the Facebook Account Kit phone sign-in service: a plain screen, built in code, with a
// phone field and a Continue button. Continue with a phone records it in AccountKit and finishes with
// RESULT_OK and a result carrying an access token; an empty phone is refused on the field. Back (or
// any other way out) finishes with RESULT_CANCELED and a cancelled result. The result is always in
// the returned Intent under "account_kit_log_in_result".
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.configuration";

    private static final String RESULT_KEY = "account_kit_log_in_result";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    private EditText phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        phoneField = new EditText(this);
        phoneField.setHint("Phone number");
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button continueButton = new Button(this);
        continueButton.setText("Continue");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(continueButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        // Until Continue succeeds, leaving the screen returns a cancelled result.
        setResult(RESULT_CANCELED, result(new AccountKitLoginResult(null, true)));
    }

    private void submit() {
        String phone = phoneField.getText().toString().trim();
        if (phone.replaceAll("[^0-9]", "").isEmpty()) {
            phoneField.setError("Enter your phone number");
            return;
        }
        AccountKit.setVerifiedPhone(phone);
        setResult(RESULT_OK, result(new AccountKitLoginResult(new AccessToken(UUID.randomUUID().toString()), false)));
        finish();
    }

    private static Intent result(AccountKitLoginResult loginResult) {
        Intent data = new Intent();
        data.putExtra(RESULT_KEY, loginResult);
        return data;
    }
}
