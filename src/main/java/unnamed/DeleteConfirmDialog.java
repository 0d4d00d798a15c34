/*
 * Asks the user to confirm deleting either one Song or an ArrayList of songs, passed in as a plain
 * Object. bindViews fills the layout. When file options are shown under scoped storage, it checks
 * each song's PDF and audio paths to untick or hide the two checkboxes. onConfirm reads both boxes
 * and passes them with the target to the listener, so it needs bindViews to have run first.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;

public final class DeleteConfirmDialog extends BaseDialog {
	public final DeleteConfirmListener listener;

	public final boolean showFileOptions;
	/**
	 * Checked at runtime as a Song or an ArrayList of Song; any other type skips the path checks
	 * and the custom message.
	 */
	public final Object target;
	public final String message;
	public CheckBox deleteFilesCheck;
	public CheckBox deleteAudioCheck;
	public TextView confirmMessage;
	public TextView customMessage;

	public DeleteConfirmDialog(Context c, Object item, boolean showFileOptions, String message, DeleteConfirmListener listener) {
		super(c, R.layout.confirm_delete_layout);
		this.listener = listener;
		target = item;
		this.showFileOptions = showFileOptions;
		this.message = message;
	}

	@Override
	public final String getTitle() {
		return context.getString(R.string.confirm_del_title);
	}

	@Override
	public final void onCancel() {

	}

	@Override
	public final void onConfirm() {
		boolean deleteFiles = deleteFilesCheck.isChecked();
		boolean deleteAudio = deleteAudioCheck.isChecked();

		listener.onDelete(target, deleteFiles, deleteAudio);
	}

	@Override
	public final void bindViews(View v, final DialogBuilder dialog) {
		confirmMessage = v.findViewById(R.id.confirmMessageText);
		customMessage = v.findViewById(R.id.customMessageText);
		deleteFilesCheck = v.findViewById(R.id.deleteFilesCheck);
		deleteAudioCheck = v.findViewById(R.id.deleteAudioCheck);

		confirmMessage.setText(message);

		if (showFileOptions) {
			v.findViewById(R.id.deleteFilesNote).setVisibility(View.VISIBLE);

			// hide the options when there is nothing they could delete
			if (StoragePaths.scopedStorage) {
				if (target instanceof Song) {
					Song s = (Song) target;
					// Called for its side effect of unticking either checkbox when one of the
					// song's paths falls outside the deletable locations.
					allDeletable(s);

					boolean notInternal = false;
					for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) s.files) {
						if (!sf.isLocal()) {
							notInternal = true;
							break;
						}
					}
					// The files option is hidden when every PDF reports isLocal, and also when the
					// song has no files at all.
					if (!notInternal) {
						deleteFilesCheck.setChecked(false);
						deleteFilesCheck.setVisibility(View.GONE);
					}

					if (s.audioFiles.size() == 0) {
						deleteAudioCheck.setChecked(false);
						deleteAudioCheck.setVisibility(View.GONE);
					}
				} else if (target instanceof ArrayList<?>) {
					ArrayList<Song> songs = (ArrayList<Song>) target;
					// Stops at the first song with a path that can't be deleted, since the
					// unticking already covers the whole selection.
					for (Song song : songs) {
						if (!allDeletable(song)) {
							break;
						}
					}

					// One non-local PDF in any song keeps the files option visible; the break only
					// leaves that song's inner loop.
					boolean notInternal = false;
					for (Song song : songs) {
						for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) song.files) {
							if (!sf.isLocal()) {
								notInternal = true;
								break;
							}
						}
					}
					if (!notInternal) {
						deleteFilesCheck.setChecked(false);
						deleteFilesCheck.setVisibility(View.GONE);
					}

					boolean notEmptyAudio = false;
					for (Song song : songs) {
						if (song.audioFiles.size() > 0) {
							notEmptyAudio = true;
							break;
						}
					}
					if (!notEmptyAudio) {
						deleteAudioCheck.setChecked(false);
						deleteAudioCheck.setVisibility(View.GONE);
					}
				}
			} else {
				// Outside scoped storage both boxes start unticked but stay visible.
				deleteFilesCheck.setChecked(false);
				deleteAudioCheck.setChecked(false);
			}

			// Listener text is shown only when it is non-empty, and only for the two target types
			// handled above.
			if (target instanceof Song) {
				String custMsg = listener.getCustomMessage(target);
				if (custMsg != null && custMsg.length() > 0) {
					customMessage.setText(custMsg);
					customMessage.setVisibility(View.VISIBLE);
				}
			} else if (target instanceof ArrayList<?>) {
				String custMsg = listener.getCustomMessage(target);
				if (custMsg != null && custMsg.length() > 0) {
					customMessage.setText(custMsg);
					customMessage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			deleteFilesCheck.setChecked(false);
			deleteFilesCheck.setVisibility(View.GONE);
			deleteAudioCheck.setChecked(false);
			deleteAudioCheck.setVisibility(View.GONE);
		}
	}

	public final boolean allDeletable(Song s) {
		File audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		String audioP = audioDir == null ? null : audioDir.getAbsolutePath();

		boolean sfDel = true, aDel = true;
		for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) s.files) {
			// A PDF blocks deletion only if it is not local and its path lacks the external
			// storage root.
			if (!sf.isLocal() && !sf.path.contains(StoragePaths.externalRoot)) {
				deleteFilesCheck.setChecked(false);
				sfDel = false;
				break;
			}
		}
		for (AudioFile af : (ArrayList<AudioFile>) s.audioFiles) {
			// Because && binds tighter than ||, audio blocks deletion when its path is outside the
			// external root or lies under the public Music directory, for example a track in that
			// folder; a null Music directory turns off the second test.
			if (!af.path.contains(StoragePaths.externalRoot) || audioP != null && af.path.contains(audioP)) {
				deleteAudioCheck.setChecked(false);
				aDel = false;
				break;
			}
		}

		return sfDel && aDel;
	}
}
