package app.blockpage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day schedules of application control: a daily quota and the curfew ranges of one weekday.
 */
public final class Schedules {

    private Schedules() {
    }

    public static final class DaySchedule {

        static final int MS_PER_DAY = 24 * 60 * 60 * 1000;

        /** A Calendar day of week, SUNDAY to SATURDAY. */
        public final int day;
        /** Whether the quota applies on this day. */
        public boolean enabled;
        private int duration;
        private List<TimeRange> ranges = new ArrayList<>();

        public DaySchedule(final int calendarDay) {
            this.day = calendarDay;
        }

        /** The quota of the day in milliseconds, at most one day. */
        public void setDuration(final int ms) throws ScheduleException {
            if (ms < 0 || ms > MS_PER_DAY) {
                throw new ScheduleException("invalid duration " + ms);
            }
            this.duration = ms;
        }

        public int getDuration() {
            return duration;
        }

        public void setRanges(final List<TimeRange> ranges) {
            this.ranges = new ArrayList<>(ranges);
        }

        /** The curfew range that holds the minute, or null. */
        TimeRange rangeAt(final int minute) {
            for (TimeRange range : ranges) {
                if (range.contains(minute)) {
                    return range;
                }
            }
            return null;
        }

        /** Milliseconds from the given time of day until the next curfew starts, or until midnight. */
        int msUntilCurfew(final int msOfDay) {
            int next = MS_PER_DAY;
            for (TimeRange range : ranges) {
                final int start = range.from * 60000;
                if (start > msOfDay && start < next) {
                    next = start;
                }
            }
            return next - msOfDay;
        }

        boolean isDay(final Calendar now) {
            return now.get(Calendar.DAY_OF_WEEK) == day;
        }

        @Override
        public String toString() {
            return day + (enabled ? " quota " + duration : " no quota") + " curfew " + ranges;
        }
    }
}
