package unnamed;

/**
 * Marker type combining AnnotationListener2 with no members of its own.
 */
public interface SourceBinding extends AnnotationListener2 {
}
