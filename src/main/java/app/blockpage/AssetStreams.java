package app.blockpage;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's assets; reached through ClassResolver.
 */
final class AssetStreams {

    private AssetStreams() {
    }

    /** Opens the asset at the path. */
    public static InputStream \u0971(final AssetManager assets, final String path) throws IOException {
        return assets.open(path);
    }
}
