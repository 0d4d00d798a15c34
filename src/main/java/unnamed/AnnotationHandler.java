/*
 * Marker interface that adds nothing to the Kotlin Function type.
 */
package unnamed;

import kotlin.Function;

public interface AnnotationHandler extends Function {
}
