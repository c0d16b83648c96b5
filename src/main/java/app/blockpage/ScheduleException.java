package app.blockpage;

/**
 * Thrown for a schedule value that cannot be used: a time range outside the day or a bad quota.
 */
public final class ScheduleException extends Exception {

    public ScheduleException(final String message) {
        super(message);
    }
}
