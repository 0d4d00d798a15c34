/*
 * Callbacks for a chosen LibraryListItem and for a changed query string.
 */
package unnamed;

public interface SearchResultListener {
	public void onResultSelected(LibraryListItem item);
	public void onQueryChanged(String query);
}
