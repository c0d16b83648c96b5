package app.blockpage;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase as the store reports it: the signed purchase data and its signature.
 */
public final class Purchase {

    public final String type;
    public final String sku;
    public final String signature;
    public final String purchaseData;
    public final String orderId;
    public final String packageName;
    public final String purchaseToken;

    public Purchase(final String type, final String purchaseData, final String signature) throws JSONException {
        final JSONObject data = new JSONObject(purchaseData);
        this.type = type;
        this.sku = data.getString("productId");
        this.signature = signature;
        this.purchaseData = purchaseData;
        this.orderId = data.optString("orderId");
        this.packageName = data.optString("packageName");
        this.purchaseToken = data.getString("purchaseToken");
    }

    /**
     * Hex SHA-256 of the text, so it can be logged without showing it; null stays null.
     */
    public static String digest(final String text) {
        if (text == null) {
            return null;
        }
        try {
            final StringBuilder hex = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The developer payload given to a purchase is the license key in Base64.
     */
    public static String decodePayload(final String developerPayload) {
        return new String(Base64.decode(developerPayload, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
