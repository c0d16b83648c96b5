package app.blockpage;

import java.nio.charset.StandardCharsets;

/**
 * Turns a name into a key that holds only letters and digits: base32 (RFC 4648) of its UTF-8 bytes,
 * without padding.
 */
public final class KeyEncoder {

    public enum Type { PACKAGE }

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private KeyEncoder() {
    }

    public static String encode(final Type type, final String name) {
        if (name == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                out.append(ALPHABET.charAt((buffer >> bits) & 31));
            }
        }
        if (bits > 0) {
            out.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString();
    }
}
