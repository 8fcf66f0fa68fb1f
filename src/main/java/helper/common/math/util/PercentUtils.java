package helper.common.math.util;

/**
 * Progress percentages.
 */
public class PercentUtils {

    /**
     * The share of (index + offset) in count, scaled to max: item 0 of 4 with offset 1 gives 25,
     * the last gives 100. A count of 0 or less gives max.
     */
    public static int percent(int index, int max, int count, int offset) {
        if (count <= 0) {
            return max;
        }
        return (index + offset) * max / count;
    }
}
