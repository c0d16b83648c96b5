// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

public class YAxisSettings {
    public float axisMinimum;
    public int textColor = 0xff000000;
    public int axisLineColor = 0xff000000;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public ValueFormatter valueFormatter;
}
