package app.blockpage;

/**
 * Implemented by PlatformClock, which maps each method to a platform clock.
 */
public interface Clock {

    long nanos();

    long currentMillis();

    long elapsedRealtime();
}
