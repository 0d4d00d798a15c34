/*
 * Empty interface that extends BaseContract and adds no members of its own.
 */
package unnamed;

public interface AnnotationMenuContract extends BaseContract {}
