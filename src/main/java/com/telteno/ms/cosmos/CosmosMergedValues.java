/*
 * Holds one merged set of remote values as a tree of nested objects, which an ICosmosValuesHandler
 * reads. Every container on the way down is created with its parent, so a reader can walk from
 * common to any day map without null checks on the containers. Only map lookups such as getDay can
 * return null.
 */
package com.telteno.ms.cosmos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The merged remote values, as plain fields named like the remote keys. Days are keyed by lowercase
 * English day names.
 */
public final class CosmosMergedValues {

    /**
     * Final and built eagerly, so the tree's shape never changes; a merge fills in fields and map
     * entries.
     */
    public final Common common = new Common();

    public static final class Common {
        public final Time time = new Time();
        public final Applications applications = new Applications();

        public static final class Time {
            public boolean enabled;
            public final Quota quota = new Quota();
            public final Curfew curfew = new Curfew();

            public static final class Quota {
                public boolean enabled;
                public final Map<String, QuotaDay> days = new HashMap<>();

                /**
                 * Returns null for a day with no entry, so callers must treat a missing day on
                 * their own.
                 */
                public QuotaDay getDay(String name) {
                    return days.get(name);
                }

                /**
                 * A day present but with enabled false carries a duration that callers may ignore.
                 */
                public static final class QuotaDay {
                    public boolean enabled;
                    /** Seconds a day. */
                    public int duration;
                }
            }

            public static final class Curfew {
                public boolean enabled;
                public final Map<String, CurfewDay> days = new HashMap<>();

                public CurfewDay getDay(String name) {
                    return days.get(name);
                }

                public static final class CurfewDay {
                    /**
                     * An empty list means the day has no curfew ranges.
                     */
                    public final List<Range> ranges = new ArrayList<>();

                    /** Minutes after midnight. */
                    public static final class Range {
                        /**
                         * Plain ints with no checks here; TimeRange's constructor rejects ranges
                         * outside 0 to 1440 minutes or with from not before until.
                         */
                        public int from;
                        public int until;
                    }
                }
            }
        }

        public static final class Applications {
            public final Control control = new Control();

            public static final class Control {
                public boolean enabled;
                public boolean allow_unknown;
                /**
                 * Each entry's packageId comes from the remote values, apart from the map's key.
                 */
                public final Map<String, ControlApp> map = new HashMap<>();

                public static final class ControlApp {
                    public String packageId;
                    public boolean allowed;
                    public boolean time_limited;
                }
            }
        }
    }
}
