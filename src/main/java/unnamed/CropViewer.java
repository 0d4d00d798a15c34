/*
 * Mutable holder with no logic; CropPageLayout.showPage replaces state each time it shows a page.
 */
package unnamed;

/**
 * What the crop screen shows: state, the data of the page being cropped (its song among it), and
 * pageLayout, the layout holding the crop page view.
 */
public final class CropViewer {
    public PageData state;
    public CropPageLayout pageLayout;
}
