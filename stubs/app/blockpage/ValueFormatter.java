// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

/** Turns an axis value into its label. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
