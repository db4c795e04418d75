/*
 * Draws from one static Random shared by every caller of the class.
 */
package common.rand;

import java.util.Random;

public class RandVals {
	private static Random random = new Random();

	/**
	 * A random number of seconds from 0 to 4.
	 */
	public static int getRandInt() {
		return random.nextInt(5);
	}
}
