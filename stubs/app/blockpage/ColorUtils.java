// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

import java.util.ArrayList;
import java.util.List;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static List<Integer> createColors(int[] colors) {
        List<Integer> result = new ArrayList<>(colors.length);
        for (int color : colors) {
            result.add(color);
        }
        return result;
    }
}
