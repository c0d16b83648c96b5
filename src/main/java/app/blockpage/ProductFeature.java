package app.blockpage;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.parentalcontrol.ParentalControlSettings;

/**
 * The list of gate-keeped features available in the application. Each feature is associated to:
 * <ul>
 * <li>Resources for determining the appropriate base product access level. See also enum
 * {@link AccessLevel}.</li>
 * <li>Custom logic for supporting everything else that the feature possibly needs in more fine
 * grained control. This is done by implementing the method {@link #isEnabled(android.content.Context)}
 * in each member</li>
 * </ul>
 */
public enum ProductFeature {
	APPLICATION_PRIVACY(R.bool.feature_standard, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {
			return AccessLevel.forCurrentSubscription().grants(context, APPLICATION_PRIVACY);
		}
	},
	FINDER(R.bool.feature_standard, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {
			if (AccessLevel.forCurrentSubscription().grants(context, FINDER)) {
				ActivationState.refresh();
				final boolean isActlaUUIDAvailable = ActivationState.isActivated() || !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
				final boolean isSafeGatewayAvailable = !"https://activation.example/activate/v2/".isEmpty();
				return isSafeGatewayAvailable && isActlaUUIDAvailable;
			}
			return false;
		}
	},
	ANTI_VIRUS(R.bool.feature_standard, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {
			if (AccessLevel.forCurrentSubscription().grants(context, ANTI_VIRUS)) {
				final SettingsReader settingsReader = ApplicationSettings.getInstance();
				return settingsReader.getBoolean(ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION) && settingsReader.getBoolean(ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED);
			} else {
				return false;
			}
		}
	},
	BROWSING_PROTECTION(R.bool.feature_standard, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {
			return ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) && AccessLevel.forCurrentSubscription().grants(context, BROWSING_PROTECTION);
		}
	},
	BANKING_PROTECTION(R.bool.feature_standard, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {
			return ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) && AccessLevel.forCurrentSubscription().grants(context, BANKING_PROTECTION);
		}
	},
	PARENTAL_CONTROL(R.bool.feature_extra, R.bool.feature_standard) {
		@Override
		public boolean isEnabled(final Context context) {

			// Treated as enabled unless the user enabled accessibility once and it is now off.
			final boolean customIsAccessibilityEnabled =
					!ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.USER_ENABLED_ACCESSIBILITY_ONCE) ||
							FsAccessibility.isServiceEnabled(context);

			// Evaluated for diagnostics only; the values are not used further.
			final Object[] state = {AccessLevel.forCurrentSubscription().grants(context, PARENTAL_CONTROL),
					ParentalControlSettings.getInstance().isEnabled(), FSMSPasswordUtility.hasStoredPassword(),
					ParentalState.getInstance().isTrialLicenseInUse(), customIsAccessibilityEnabled};

			boolean ifParentalEnabled = false;
			if (AccessLevel.forCurrentSubscription().grants(context, PARENTAL_CONTROL)
					&& ParentalControlSettings.getInstance().isEnabled()
					&& ParentalState.getInstance().isTrialLicenseInUse()
					&& customIsAccessibilityEnabled) {
				ifParentalEnabled = true;
			}
			ActivationState.refresh();
			boolean isSafeActivated = !"https://%1$s.gateway.example/cosmos/client-api/v3/clients/me/products/safe".isEmpty();
			boolean ifCredentialsPresent;
			if (isSafeActivated && ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING)) {
				ifCredentialsPresent = true;
			} else {
				ifCredentialsPresent = ifParentalEnabled && FSMSPasswordUtility.hasStoredPassword();
			}
			return ifParentalEnabled && ifCredentialsPresent;
		}
	},
	YOUNITED(R.bool.feature_extra, R.bool.feature_extra) {
		@Override
		public boolean isEnabled(final Context context) {
			return AccessLevel.forCurrentSubscription().grants(context, YOUNITED);
		}
	};

	/**
	 * The method to be used to control the active state of each feature in the app.
	 *
	 * @param context A valid running context
	 * @return true if enabled and in use
	 */
	public abstract boolean isEnabled(final Context context);
	/**
	 * Check if a feature is available at all, regardless of subscription and/or any other
	 * parameter.
	 *
	 * @param context A valid running context
	 * @return true if either of the feature's resource flags is set.
	 */
	public final boolean isAvailable(final Context context) {
		return context.getResources().getBoolean(productResId)
				|| context.getResources().getBoolean(fullResId);
	}
	public final int productResId;
	public final int fullResId;
	ProductFeature(final int productResId, final int fullResId) {
		this.productResId = productResId;
		this.fullResId = fullResId;
	}
	/**
	 * Defines the access level of the current product installation as defined by the feature resources
	 * available. To instantiate use {@link #forCurrentSubscription()}
	 */
	public enum AccessLevel {
		NONE {
			@Override
			public boolean grants(final Context context, final ProductFeature feature) {
				return false;
			}
		},
		FREE {
			@Override
			public boolean grants(final Context context, final ProductFeature feature) {
				final Resources resources = context.getResources();
				return resources.getBoolean(feature.productResId);
			}
		},
		FULL {
			@Override
			public boolean grants(final Context context, final ProductFeature feature) {
				final Resources resources = context.getResources();
				return resources.getBoolean(feature.fullResId);
			}
		};
		public abstract boolean grants(final Context context, final ProductFeature feature);
		public static AccessLevel forCurrentSubscription() {
			final SubscriptionManager subscriptions = SubscriptionManager.getInstance();
			final SubscriptionStatus status = subscriptions.getStatus();
			switch (status) {
				case Undefined:
					return AccessLevel.NONE;
				case Trial:
				case Valid:
				case Subscribed:
				case Resigned:
					return AccessLevel.FULL;
                case Free:
                    return AccessLevel.FREE;
                case Expired: {
					ActivationState.refresh();
					return AccessLevel.NONE;
                }
                default:
                    throw new IllegalStateException("Unknown subscription status");
			}
		}
	}
}
