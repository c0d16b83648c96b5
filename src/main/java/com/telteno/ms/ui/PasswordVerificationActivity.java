/*
 * Shows a password field and checks each entry against the stored digest through
 * FSMSPasswordUtility. A match finishes the activity with RESULT_OK. A wrong entry keeps the
 * screen open and marks the field with an error.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.telteno.ms.settings.FSMSPasswordUtility;

/**
 * Asks for the app password and finishes with RESULT_OK once it matches the stored one.
 */
public class PasswordVerificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_verification);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.verify).setOnClickListener(v -> {
            // With no stored password nothing matches, so this screen can then never finish with
            // RESULT_OK.
            if (FSMSPasswordUtility.matchesStoredPassword(password.getText().toString())) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Leaving by Back sets no result, so the caller sees RESULT_CANCELED.
                password.setError(getString(R.string.password_wrong));
            }
        });
    }
}
