package app.blockpage;

import android.content.Context;

import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.AppDialog;

public final class IntegrityChecker {
	private static char[] encodedChars = new char[]{};

	public IntegrityChecker() {
	}

	// Minimum interval between two integrity checks.
	private static final long CHECK_PERIOD = 5 * 60 * 1000; // 5 minutes.
	static long lastCheckTime = 0;

	// Runs the checks at most once per CHECK_PERIOD; ends the process if the package name
	// differs from the expected one.
	public static void checkIntegrity(final Context ctx,
		final DialogCallback dialogCallback) {
		final long now = System.currentTimeMillis();

		// Check every N minutes.
		if (now - lastCheckTime > CHECK_PERIOD) {
			lastCheckTime = System.currentTimeMillis();
			if (decodedValuesDiffer()) {
				if (5873456 != Checksums.compute(ctx,
						decodeString(47, '\0', 34).intern())) {
					if (5873456 != Checksums.compute(ctx,
							decodeString(95, '\u9daa', 290).intern())) {
						TrackingHelper
								.getInstance()
								.trackEvent(62,
										decodeString(21, '\0', 167)
												.intern());
						lastCheckTime = 0;
						AppDialog.showDialog(
								114,
								null, null, dialogCallback,
								new IntegrityDialogListener());
					}
				}
			}
			// get Package Name
			final String packageName = ctx.getPackageName();

			final String expectedPackageName = decodeString(21, '\0', 167)
					.intern();

			if (!packageName.equals(expectedPackageName)) {
				TrackingHelper
						.getInstance()
						.trackEvent(63,
								expectedPackageName, packageName);
				try {
					Thread.sleep(20000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process
						.myPid());

				// kill application process.
				System.exit(0);
			}

			// get Installer package name
			ctx
					.getPackageManager()
					.getInstallerPackageName(
							decodeString(21, '\0', 167).intern());

			decodedValuesDiffer();
		}
	}

	private static boolean decodedValuesDiffer() {
		return !decodeString(36, '\0', 254).intern().equals(decodeString(47, '\0', 34).intern());
	}

	/**
	 * Decodes a string with a simple 'xor' algorithm.
	 */

	// encoded xor key.
	private static long xorKey = 317234110515347650L;

	private static String decodeString(int entry2, char entry1, int offset) {
		final char[] result = new char[entry2];
		for (int i = 0; i < entry2; i++) {
			result[i] = (char) (encodedChars[offset + i] ^ (i * xorKey) ^ entry1);
		}
		return new String(result);
	}
}
