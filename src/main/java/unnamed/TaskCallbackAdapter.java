package unnamed;

/**
 * One adapter serving many callback interfaces; mode selects which role it plays, and target holds
 * the object that role casts and acts on. The app builds it only in mode 0 (the song editor tab
 * listener); the other roles stand in TaskCallbackAdapterRoles.
 */
public final class TaskCallbackAdapter {

	public final int mode;
	/**
	 * Its runtime type must match the role: a list of Track, a Field, a WeakReference to an
	 * AnnotationEditor, an activity, and so on.
	 */
	public Object target;

	public TaskCallbackAdapter(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}
}
