/*
 * Marker interface that lets a scroll target be typed as a Kotlin Function. It declares no methods
 * of its own.
 */
package unnamed;

import kotlin.Function;

public interface ScrollTarget extends Function {
}
