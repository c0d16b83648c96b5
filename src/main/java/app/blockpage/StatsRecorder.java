package app.blockpage;

/**
 * Where GmsValidator's samples are recorded; it records nothing yet.
 */
public final class StatsRecorder {
}
