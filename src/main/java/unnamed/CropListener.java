package unnamed;

/**
 * The screen a crop page view reports its finished crops to (CropActivity); on release the page
 * view reads the screen's apply mode and song list through it.
 */
public interface CropListener {
}
