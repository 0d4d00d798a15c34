package unnamed;

/**
 * Marker type with no members of its own.
 */
public interface ScrollTarget extends AnnotationListener2 {
}
