// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

import java.util.List;

/** The bars of a chart with one colour per bar (used in turn when there are fewer). */
public class BarDataSet {
    public final List<BarEntry> entries;
    public final String label;
    public List<Integer> colors;
    public boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
