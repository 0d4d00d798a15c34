package unnamed;

/**
 * Held by a render worker for its page load tasks: editor is the annotation editor that the
 * loaded pages hand their annotations to, null while none is open; loader is the sign-out task's
 * (TaskRunnableExecutorRole kind 17) loader.
 */
public final class TaskHolder {
    public Object editor;
    public Object loader;
}
