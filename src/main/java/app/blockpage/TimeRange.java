package app.blockpage;

/**
 * A part of one day, in minutes after midnight: from is included, until is not.
 */
public final class TimeRange {

    private static final int MINUTES_PER_DAY = 24 * 60;

    public final int from;
    public final int until;

    public TimeRange(final int from, final int until) throws ScheduleException {
        if (from < 0 || until > MINUTES_PER_DAY || from >= until) {
            throw new ScheduleException("invalid range " + from + "-" + until);
        }
        this.from = from;
        this.until = until;
    }

    final boolean contains(final int minute) {
        return minute >= from && minute < until;
    }

    @Override
    public final String toString() {
        return from + "-" + until;
    }
}
