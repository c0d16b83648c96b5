// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

/** One bar: its value and its place on the x axis. */
public class BarEntry {
    public final float value;
    public final int index;

    public BarEntry(float value, int index) {
        this.value = value;
        this.index = index;
    }
}
