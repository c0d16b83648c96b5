/*
 * Stand-in for the signature verifier of the Play services library: it compares the SHA-256
 * digest of a package's signing certificate with the trusted digests it holds (the debug ones
 * only when debug certificates are allowed). It holds none of the vendor's certificates; a
 * caller adds the digests it trusts.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

final class SignatureChecker {
   static final Set<String> RELEASE_DIGESTS = new HashSet<>();
   static final Set<String> DEBUG_DIGESTS = new HashSet<>();
   private static SignatureChecker instance;
   final Context context;

   private SignatureChecker(Context context) {
      this.context = context.getApplicationContext();
   }

   static synchronized SignatureChecker getInstance(Context context) {
      if (instance == null) {
         instance = new SignatureChecker(context);
      }
      return instance;
   }

   /** Whether the package has exactly one signing certificate and it is trusted. */
   @SuppressWarnings("deprecation")
   static boolean isValid(PackageInfo packageInfo, boolean debugAllowed) {
      if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
         return false;
      }
      String digest = digest(packageInfo.signatures[0]);
      return (debugAllowed ? DEBUG_DIGESTS : RELEASE_DIGESTS).contains(digest);
   }

   static String digest(Signature signature) {
      MessageDigest sha256 = Setting.getDigest("SHA-256");
      StringBuilder hex = new StringBuilder();
      for (byte b : sha256.digest(signature.toByteArray())) {
         hex.append(String.format("%02x", b));
      }
      return hex.toString();
   }
}
