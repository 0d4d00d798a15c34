/*
 * A plain mutable holder whose only shown state is the public editor field.
 */
package unnamed;

/**
 * Held by a render worker for its page load tasks: editor is the annotation editor that the
 * loaded pages hand their annotations to, null while none is open.
 */
public final class TaskHolder {
    public Object editor;
}
