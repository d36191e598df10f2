/*
 * Element type of AppData.audioList; no caller reads or writes a member of it, so it holds none.
 */
package jalvomex.weddingmoviemaker.tovideo.audio;

public class AudioItem {
}
