package app.blockpage;

import android.content.Context;
import android.text.TextUtils;

import com.telteno.ms.tracking.TrackingHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Wrapper helper for dealing with launcher referrers: reads referrer values stored by the
 * tracking helper and the promotion id stored by the launcher, and reads or writes raw file bytes.
 */
public final class LaunchReferrer {
	private File file;

	static public String getReferrerValue(String key) {
		String referrerValue = null;
		String referrer = ((TrackingHelper) TrackingHelper.getInstance()).settings.getString(TrackingHelper.TrackingSettingsKey.REFERRER);

		if (!TextUtils.isEmpty(referrer)) {
			HashMap<String, String> referrersMap = new HashMap<String, String>();
			if (referrer != null && (referrer.length() > 0)) {
				String[] splitReferrer = referrer.split("&");
				for (String str : splitReferrer) {
					String[] splitEach = str.split("=");
					if (2 == splitEach.length) {
						// only kept keys are: utm_source, utm_medium, an empty key, utm_content, utm_campaign
						final String R_KEY = splitEach[0];
						if (
								("utm_source".equals(R_KEY)) ||
										("utm_medium".equals(R_KEY)) ||
										("".equals(R_KEY)) ||
										("utm_content".equals(R_KEY)) ||
										("utm_campaign".equals(R_KEY))) {
							referrersMap.put(R_KEY, splitEach[1]);
						}
					}
				}
			}
			referrerValue = referrersMap.get(key);
		}
		return referrerValue;
	}

	static public boolean isAppGeneratedReferrer() {
		final String UTM_SOURCE = getReferrerValue("utm_source");
		return "client_generated".equals(UTM_SOURCE) || "launcher_generated".equals(UTM_SOURCE);
	}

    /**
     * Get the Promotion ID stored by the Launcher in its shared preferences.
     *
     * @param context a valid context.
     * @return the promo id, or an empty string if not set.
     */
    static public String getPromoId(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "FSLauncherPrefs", Context.MODE_PRIVATE).
                        getString("FSLauncherPromoIdKey", "");
    }

	public LaunchReferrer() {

	}

	public LaunchReferrer(File file) {
		this.file = file;
		// Fails early when no file is given.
		this.file.getAbsolutePath();
	}

	public final byte[] readBytes() {
		final int SIZE = (int) file.length();
		byte[] bytes = new byte[SIZE];
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			is.read(bytes, 0, bytes.length);
		} catch (Exception ignore) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
		return bytes;
	}

	public final boolean writeBytes(byte[] bytes) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(bytes);
			os.flush();
		} catch (Exception ignore) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignore) {
				}
			}
		}
		return true;
	}
}
