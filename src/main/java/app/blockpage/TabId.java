package app.blockpage;

/**
 * The identity of a browser tab. Two ids of the same tab are equal, so a tab can key a map.
 */
final class TabId {

    private final long id;

    TabId(final long id) {
        this.id = id;
    }

    @Override
    public final boolean equals(final Object other) {
        return other instanceof TabId && ((TabId) other).id == id;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(id);
    }
}
