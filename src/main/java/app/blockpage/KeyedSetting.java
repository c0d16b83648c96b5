package app.blockpage;

/**
 * A setting key; its id names the value in the backing store.
 */
public interface KeyedSetting {
    int getId();
}
