// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

public class Legend {
    public boolean enabled = true;
}
