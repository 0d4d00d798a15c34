/*
 * Single-field holder; PageLoadTask replaces links as a whole, possibly with null.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.common.PdfLink;

/** What a page view shows besides its image: the PDF link areas of the page (null when it has none). */
public final class PageContent {
    public PdfLink[] links;
}
