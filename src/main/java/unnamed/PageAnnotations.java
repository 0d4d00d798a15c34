/*
 * Plain mutable holder with no methods, so keeping scale, modified and needsRefresh consistent
 * with the layers is up to the code that writes them.
 */
package unnamed;

/**
 * The annotation state the editor keeps for one loaded page: the song and page it belongs to, the
 * page's annotation layers (shared with the page's Anchor), which layer new annotations go to,
 * and the page scale, computed once on first use (0 until then).
 */
public final class PageAnnotations {
    public Song song;
    public int pageIndex;
    public int fileId;
    public int songIndex;
    /**
     * A new instance starts with an empty layer list rather than null.
     */
    public AnnotationList layers = new AnnotationList();
    // Index of the layer new annotations are added to.
    public int selectedLayer;
    public float scale;
    // Set when the page's annotations changed and are not saved yet.
    public boolean modified;
    public boolean needsRefresh;

    /** Database ids of the page's annotations as last saved, so a save can replace those rows. */
    public final BeatCounter ids = new BeatCounter();
}
