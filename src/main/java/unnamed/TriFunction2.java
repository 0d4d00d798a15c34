/*
 * Kotlin Function type with a three-argument applyTo method. It sits at index 3 of FirstItem's
 * class table.
 */
package unnamed;

import kotlin.Function;

public interface TriFunction2 extends Function {
    Object applyTo( Object first,  Object second,  Object third);
}
