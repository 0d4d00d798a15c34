package unnamed;

/**
 * Marker type that adds nothing to AnnotationListener2.
 */
public interface AnnotationHandler extends AnnotationListener2 {
}
