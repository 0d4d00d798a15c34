/*
 * Carries an int kind and two objects fixed at construction. It has no behaviour of its own, so
 * each caller decides which kind goes with which pair of objects.
 */
package unnamed;

/**
 * One action object for several callers; kind says which role it plays, target is the object that
 * made it and anchorView the second value it was given (a view, context, group, path or file).
 */
public final class AnnotationAction {
    public final int kind;
    public final Object target;
    public final Object anchorView;

    public AnnotationAction(int kind, Object target, Object anchorView) {
        this.kind = kind;
        this.target = target;
        this.anchorView = anchorView;
    }
}
