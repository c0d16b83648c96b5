// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

public class XAxisSettings {

    public enum Position { TOP, BOTTOM }

    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public Position position = Position.TOP;
}
