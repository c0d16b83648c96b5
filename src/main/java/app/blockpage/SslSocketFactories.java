/*
 * Builds a new TLS context on each call, with no client certificate, and returns its socket
 * factory.
 */
package app.blockpage;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factories that trust the platform's certificate authorities.
 */
public final class SslSocketFactories {
   private SslSocketFactories() {
   }

   public static SSLSocketFactory getSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null key store makes the trust manager factory use the system's default trusted
      // certificates.
      tmf.init((KeyStore) null);
      SSLContext context = SSLContext.getInstance("TLS");
      // Null key managers mean no client certificate is offered; a null random source means the
      // default one is used.
      context.init(null, tmf.getTrustManagers(), null);
      return context.getSocketFactory();
   }
}
