package app.blockpage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Brings a URL to normal form: scheme and host in lower case, no default port, "/" for an empty
 * path.
 */
final class UrlNormalizer {

    private UrlNormalizer() {
    }

    /**
     * Returns null when the URL cannot be parsed or has no scheme or host.
     */
    static String normalize(final String url) {
        final URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException ignored) {
            return null;
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        final String scheme = uri.getScheme().toLowerCase(Locale.US);
        int port = uri.getPort();
        if (port == 80 && scheme.equals("http") || port == 443 && scheme.equals("https")) {
            port = -1;
        }
        final StringBuilder builder = new StringBuilder(scheme).append("://");
        if (uri.getRawUserInfo() != null) {
            builder.append(uri.getRawUserInfo()).append('@');
        }
        builder.append(uri.getHost().toLowerCase(Locale.US));
        if (port != -1) {
            builder.append(':').append(port);
        }
        final String path = uri.getRawPath();
        builder.append(path == null || path.isEmpty() ? "/" : path);
        if (uri.getRawQuery() != null) {
            builder.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            builder.append('#').append(uri.getRawFragment());
        }
        return builder.toString();
    }
}
