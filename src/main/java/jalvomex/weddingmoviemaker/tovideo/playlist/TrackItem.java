/*
 * Plain holder pairing a track name with an index initialised to -1.
 */
package jalvomex.weddingmoviemaker.tovideo.playlist;

public class TrackItem {

	public int index = -1;
	public String name;
}
