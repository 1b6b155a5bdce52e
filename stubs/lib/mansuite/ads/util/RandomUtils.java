/*
 * Stand-in for the ad SDK's random helper (mansuite.ads.util.RandomUtils): random ints from
 * java.util.Random.
 */
package mansuite.ads.util;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * A random int from min (included) to max (excluded); nextInt(0, size) is an index of a list
     * of that size.
     */
    public static int nextInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
