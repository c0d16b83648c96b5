/*
 * Checks how product features decide availability and enablement from boolean resources and the
 * subscription state. A feature is available when either of its two flags is set, and each access
 * level grants by its own flag. A refused licence leaves every feature disabled, whatever settings
 * are stored.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductFeatureTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void availabilityReadsEitherBoolResource() {
        // These two resources are read directly to pin the flag values the assertions below
        // assume.
        assertTrue(context.getResources().getBoolean(0x7f040002));
        assertFalse(context.getResources().getBoolean(0x7f04000a));
        assertTrue(ProductFeature.APPLICATION_PRIVACY.isAvailable(context));
        // product flag off, full flag on
        assertTrue(ProductFeature.PARENTAL_CONTROL.isAvailable(context));
        assertFalse(ProductFeature.YOUNITED.isAvailable(context));
    }

    @Test
    public void refusedLicenceDisablesEveryFeatureWhateverIsStored() {
        final SettingsEditor<ApplicationSettings.Key> settings = ApplicationSettings.getSettings();
        // Fill several stored settings with enabling values so the loop below shows that stored
        // values alone turn no feature on.
        settings.put(ApplicationSettings.Key.SAFE_ACTIVATION_CODE, "ABCD-1234");
        settings.put(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING, true);
        settings.put(ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION, true);
        context.getSharedPreferences("parental_control", 0).edit().putBoolean("enabled", true).commit();
        FSMSPasswordUtility.storePassword("secret");

        // refresh re-derives activation; with the licence refused it stays inactive, the
        // subscription status is Undefined and the access level is NONE.
        ActivationState.refresh();
        assertFalse(ActivationState.isActivated());
        assertEquals(SubscriptionStatus.Undefined, SubscriptionManager.getInstance().getStatus());
        assertFalse(SubscriptionStatus.getInstance(context).isActive());
        assertEquals(ProductFeature.AccessLevel.NONE, ProductFeature.AccessLevel.forCurrentSubscription());
        for (ProductFeature feature : ProductFeature.values()) {
            assertFalse(feature.name(), feature.isEnabled(context));
        }
    }

    @Test
    public void accessLevelsGrantByTheirOwnResource() {
        // PARENTAL_CONTROL: product flag false, full flag true
        assertFalse(ProductFeature.AccessLevel.NONE.grants(context, ProductFeature.APPLICATION_PRIVACY));
        // FREE reads the product flag, which is off for PARENTAL_CONTROL, while FULL reads the
        // full flag, which is on; YOUNITED has neither flag set, as its unavailability above
        // shows.
        assertFalse(ProductFeature.AccessLevel.FREE.grants(context, ProductFeature.PARENTAL_CONTROL));
        assertTrue(ProductFeature.AccessLevel.FULL.grants(context, ProductFeature.PARENTAL_CONTROL));
        assertFalse(ProductFeature.AccessLevel.FULL.grants(context, ProductFeature.YOUNITED));
    }
}
