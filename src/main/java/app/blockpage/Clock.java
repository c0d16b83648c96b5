package app.blockpage;

/**
 * Implemented by SystemClock2, which maps each method to a platform clock.
 */
public interface Clock {

    long nanos();

    long currentMillis();

    long elapsedRealtime();
}
