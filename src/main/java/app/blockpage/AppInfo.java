/*
 * Describes one installed package for reporting. The constructor reads the package name, display
 * label and installer package through the application PackageManager, and derives a normalized key
 * from the name. toCosmosValues exports the name, label and installer as string values under fixed
 * keys, using CosmosValueUtil.EMPTY for any that convert to null. getIconDataUri loads the icon
 * again and returns it as a base64 PNG data URI, or an empty string on any failure.
 */
package app.blockpage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public final class AppInfo {

    private final String packageName;
    private final String label;
    /**
     * The normalized key from normalizePackageKey; it can be null when KeyEncoder returns null.
     */
    public final String displayKey;
    private final String installer;

    public AppInfo(final PackageInfo info) {
        this.packageName = info.packageName;
        this.displayKey = normalizePackageKey(this.packageName);
        final PackageManager pm = MobileSecurityApplication.getContext().getPackageManager();
        final String label = info.applicationInfo.loadLabel(pm).toString();
        // fall back to the package name when the label is blank
        this.label = TextUtils.isEmpty(label.trim()) ? this.packageName : label;
        // PackageManager returns null here when no installer is recorded.
        this.installer = pm.getInstallerPackageName(this.packageName);
    }

    public AppInfo(final String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed; flags of 0 ask for basic
        // package info only.
        this(MobileSecurityApplication.getContext().getPackageManager().getPackageInfo(packageName, 0));
    }

    public final CosmosValues toCosmosValues() {
        final StringValue packageValue = CosmosValues.toValue(this.packageName);
        final StringValue labelValue = CosmosValues.toValue(this.label);
        final StringValue installerValue = CosmosValues.toValue(this.installer);

        final CosmosValues values = new CosmosValues();
        values.entries.put("package", packageValue == null ? CosmosValueUtil.EMPTY : packageValue);
        values.entries.put("label", labelValue == null ? CosmosValueUtil.EMPTY : labelValue);
        values.entries.put("app_store", installerValue == null ? CosmosValueUtil.EMPTY : installerValue);
        return values;
    }

    public final String getIconDataUri() {
        // the icon is returned as a PNG data URI
        String imagePathBase64 = "";
        try {
            final PackageManager pm = MobileSecurityApplication.getContext().getPackageManager();
            // The package is looked up again here, so an app removed after construction throws and
            // the result is the empty string.
            final PackageInfo packageInfo = pm.getPackageInfo(this.packageName, 0);
            final Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
            final Bitmap bitmap;
            // Drawables that are not bitmaps, or have no bitmap, are drawn onto a new ARGB_8888
            // bitmap. One with no intrinsic size, which reports -1, gets a 1x1 bitmap.
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // 1x1 single pixel
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                final Canvas canvas = new Canvas(bitmap);
                // Bounds must match the canvas, or the drawable draws at whatever bounds it
                // already had.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Base64.DEFAULT wraps its output in lines, so the URI can contain newline characters.
            imagePathBase64 = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (final Exception e) { // NOPMD - it doesn't matter what has gone wrong, imagePathBase64 will remain an empty string
        }
        return imagePathBase64;
    }

    public static String normalizePackageKey(final String packageName) {
        final String formed = KeyEncoder.encode(KeyEncoder.Type.PACKAGE, packageName);
        // Lowercased with the English locale so the key doesn't depend on the device locale. For
        // example, an encoded form "AbC" becomes "xabc", and a null encoding is returned as null.
        return formed != null ? ("x" + formed.toLowerCase(Locale.ENGLISH)) : formed; // NOPMD - prepend with "x"
    }
}
