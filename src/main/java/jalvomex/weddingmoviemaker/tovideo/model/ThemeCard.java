/*
 * One theme card of ThemePanel: its display name, the thumbnail's image uri, and whether the
 * theme still has to be downloaded before it can be used.
 */
package jalvomex.weddingmoviemaker.tovideo.model;

public class ThemeCard {
	public String name;
	public String thumbUri;
	public boolean needsDownload;
}
