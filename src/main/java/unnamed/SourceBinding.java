/*
 * Marker interface extending kotlin's Function and declaring no members of its own.
 */
package unnamed;

import kotlin.Function;

public interface SourceBinding extends Function {
}
