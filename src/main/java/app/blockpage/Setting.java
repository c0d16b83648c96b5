/*
 * Holds a named setting with a count and an enabled flag, and offers a static helper that looks up
 * a MessageDigest by algorithm name.
 */
package app.blockpage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final public class Setting {
    public String name = null;
    public int count = 0;
    public boolean enabled = false;

    public static MessageDigest getDigest(String algorithm) {
        // Tries the lookup twice and returns null if both attempts throw NoSuchAlgorithmException,
        // so callers must handle a null digest.
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                if (digest != null) {
                    return digest;
                }
            } catch (NoSuchAlgorithmException e) {
                // ignore
            }
        }
        return null;
    }


    public Setting(String name, int count, boolean enabled) {
        this.name = name;
        this.count = count;
        this.enabled = enabled;
    }

    public Setting() {

    }
}
