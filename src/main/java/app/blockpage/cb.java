package app.blockpage;

/**
 * A pair of values.
 */
final class cb<A, B> {

    /** The first value. */
    final A ˋ;

    /** The second value. */
    final B ˊ;

    cb(final A first, final B second) {
        ˋ = first;
        ˊ = second;
    }
}
