package com.telteno.ms.engine;

import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import com.telteno.ms.R;
import com.telteno.ms.ui.QuickTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: Robolectric creates MobileSecurityApplication from the manifest,
 * then the quick tip named by -Dtip (1 by default) is opened and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSecurityApplicationTest {

    @Test
    public void startsFromManifest() {
        assertSame(RuntimeEnvironment.getApplication(), MobileSecurityApplication.getContext());

        final Intent intent = new Intent(MobileSecurityApplication.getContext(), QuickTipsActivity.class)
                .putExtra(QuickTipsActivity.QuickTipsIntentExtendedDataName.TIP_TYPE,
                        Integer.parseInt(System.getProperty("tip", "1")));
        final QuickTipsActivity activity = Robolectric.buildActivity(QuickTipsActivity.class, intent).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.dialog_title)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.dialog_body)).getText());
    }
}
