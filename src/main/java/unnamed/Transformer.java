/*
 * A single-method interface; an implementation returns the rewritten text.
 */
package unnamed;

/** Rewrites the text of a line, e.g. to put a transposed chord's name in place of the old one. */
public interface Transformer {
    String applyReplacement(String text);
}
