/*
 * Holds a TrackItem list and a count; items starts null, count zero.
 */
package jalvomex.weddingmoviemaker.tovideo.playlist;

import java.util.ArrayList;

public class TrackList {
	public int count = 0;
	public ArrayList<TrackItem> items;
}
