/*
 * Immutable holder that pairs a name and a label with the source the entry came from.
 */
package unnamed;

public final class ParsedEntry {
	public final String name;
	public final EntrySource source;
	public final String label;

	public ParsedEntry(String name, EntrySource source, String label) {
		this.name = name;
		this.source = source;
		this.label = label;
	}
}
