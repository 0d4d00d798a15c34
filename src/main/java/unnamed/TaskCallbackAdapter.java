package unnamed;

import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

/**
 * One adapter serving many callback interfaces; mode selects which role it plays, and target holds
 * the object that role casts and acts on. The app builds it only in mode 0 (the song editor tab
 * listener) and as the text editor's text-size listener; the other roles stand in
 * TaskCallbackAdapterRoles.
 */
public final class TaskCallbackAdapter implements NumberSetListener {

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

	@Override
	public void onNumberSet(View view, int size) {
		final TextEditorActivity editor = (TextEditorActivity) this.target;
		editor.textSize = size;
		// The size is saved before it is applied, so it survives a restart even if applying it
		// fails.
		editor.getSharedPreferences("editor_fields", 0).edit().putFloat("text_editor_text_size", editor.textSize).apply();
		editor.editText.setTextSize(editor.textSize);
	}
}
