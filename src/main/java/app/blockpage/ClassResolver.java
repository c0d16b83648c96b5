package app.blockpage;

/**
 * Gives the classes that are reached by reflection, for the coded arguments their callers pass.
 */
final class ClassResolver {

    private ClassResolver() {
    }

    static Object resolve(final char code, final int first, final int second) {
        if (code == '\u3f03' && first == 5 && second == 0) {
            return AssetStreams.class;
        }
        throw new IllegalArgumentException("unknown class");
    }
}
