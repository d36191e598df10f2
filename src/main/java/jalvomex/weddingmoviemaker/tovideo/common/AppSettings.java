/*
 * Static values shared across the whole app; the image loader instance is fetched once when the
 * class loads.
 */
package jalvomex.weddingmoviemaker.tovideo.common;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AppSettings {
	public static String packageName;
	public static boolean isPending = false;
	public static String[] appList;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static boolean isReady = false;
    public static int counter = 0;
}
