package jalvomex.weddingmoviemaker.tovideo.model;

/*
 * One theme of the theme lists. name is the file name of its thumbnail (e.g. n_thumb_love_1);
 * status 99 marks a theme installed in the Themes folder; hideWhenOnline marks an extra card that
 * is hidden while a network is available; needsDownload is set for a theme not yet on disk, whose
 * thumbnail is then an address, else the thumbnail's path in the Themes folder.
 */
public class ThemeItem {
    public String name;
    public int status;
    public boolean hideWhenOnline;
    public boolean needsDownload;
    public String thumbnail;
}
