/*
 * Random-number helpers for the snow effect, giving integers in a range, scaled doubles and
 * floats, and the endpoints of a vertical line.
 */
package com.pririvo.mvp.ui.hiboard.snow;

import java.util.Random;

public class RandomGenerator {

    /**
     * Clearing the sign bit makes nextInt non-negative, so the modulo falls in 0..max-min and the
     * result in min..max inclusive; for example, min 2 and max 5 give 2 to 5.
     */
    public int getRandomNum(int min, int max) {
        Random random = new Random();
        return (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1) + min;
    }

    public int getRandomWidth(int randery) {
        double d = Math.random();
        return (int) (d * randery);
    }

    /**
     * Returns {x, y1, x, y2}: a vertical segment at a random x below sw, starting in the top
     * quarter of sl and ending in its top half.
     */
    public int[] getLine(int sl, int sw) {
        int x1, y1, x2, y2;
        int[] points = {0, 0, 0, 0};
        x1 = getRandomWidth(sw);
        double d1 = Math.random();
        y1 = (int) (d1 * sl / 4);
        x2 = x1;
        double d2 = Math.random();
        y2 = (int) (d2 * sl / 2);
        for (int i = 0; i < 4; i = i + 4) {
            points[i] = x1;
            points[i + 1] = y1;
            points[i + 2] = x2;
            points[i + 3] = y2;
        }
        return points;
    }

    public final Random RANDOM = new Random();

    public float getRandom(float b) {
        return RANDOM.nextFloat() * b;

    }

    public int getRandom(int n) {
        return RANDOM.nextInt(n);

    }

    /**
     * Argument order does not matter, because the range runs from the smaller to the larger value;
     * for example, (0.6, 0.2) gives 0.2 up to 0.6.
     */
    public float getRandom(float a, float b) {
        return getRandom(Math.max(a, b) - Math.min(a, b)) + Math.min(a, b);

    }

}
