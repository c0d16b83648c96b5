/*
 * Checks PasswordVerificationActivity under Robolectric. A password is stored through
 * FSMSPasswordUtility, text is typed into the password field and the verify button is clicked, and
 * each test then reads whether the activity is finishing and with which result.
 */
package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.telteno.ms.settings.FSMSPasswordUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordVerificationActivityTest {

    @Test
    public void wrongPasswordStaysWithErrorRightOneFinishesOk() {
        FSMSPasswordUtility.storePassword("1234");
        final Activity activity = Robolectric.buildActivity(PasswordVerificationActivity.class).setup().get();
        final EditText password = activity.findViewById(R.id.password);

        // A mismatch must keep the activity open and set an error on the field. The right value is
        // then typed into the same activity, so one failed try must not block a later match.
        password.setText("4321");
        activity.findViewById(R.id.verify).performClick();
        assertFalse(activity.isFinishing());
        assertNotNull(password.getError());

        password.setText("1234");
        activity.findViewById(R.id.verify).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noStoredPasswordMatchesNothing() {
        // Nothing is stored in this test, and a click with the empty field must not finish the
        // activity.
        final Activity activity = Robolectric.buildActivity(PasswordVerificationActivity.class).setup().get();
        activity.findViewById(R.id.verify).performClick();
        assertFalse(activity.isFinishing());
    }
}
