// Stands in for RadaeePDF's Page.ResFont (a document font added as a resource of a page, not served).
package unnamed;

public final class EmbeddedFont {
}
