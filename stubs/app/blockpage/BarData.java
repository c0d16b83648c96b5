// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

/** What a chart shows: the x labels and the bars. */
public class BarData {
    public final String[] xLabels;
    public final BarDataSet dataSet;

    public BarData(String[] xLabels, BarDataSet dataSet) {
        this.xLabels = xLabels;
        this.dataSet = dataSet;
    }
}
