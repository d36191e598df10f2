/*
 * Plain holder pairing a track name with an index that starts at -1.
 */
package jalvomex.weddingmoviemaker.tovideo.model;

public class TrackInfo {
	public int index = -1;
	public String name;
}
