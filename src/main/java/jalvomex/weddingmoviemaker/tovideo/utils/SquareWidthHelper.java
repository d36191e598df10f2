/*
 * Stores the screen width from AppData as the square width, capped at 1080, so 1440 is stored as
 * 1080 and 720 stays 720.
 */
package jalvomex.weddingmoviemaker.tovideo.utils;

public class SquareWidthHelper {

	public static void applyScreenWidth(int w) {
		int sw = AppData.getScreenWidth();
		if (sw >= 1080)
			PreferenceManager.setSquareWidth(1080);
		else
			PreferenceManager.setSquareWidth(sw);
	}
}
