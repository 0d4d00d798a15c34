package unnamed;

/**
 * Callback taking three arguments and returning one result.
 */
public interface TriFunction2 extends AnnotationListener2 {
    Object applyTo( Object obj,  Object obj2,  Object obj3);
}
