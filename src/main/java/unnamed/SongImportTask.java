/*
 * Runnable that imports an audio file into the song editor in one of two modes. Mode 0 copies the
 * file into storage, registers the copy as a song file and refreshes the audio list. Any other
 * mode reads tags and audio properties with TagLib and posts an AddAudioFileTask to the UI thread.
 * If that reading throws, it posts a mode-0 task to the UI thread instead.
 */
package unnamed;

import com.kyant.taglib.AudioProperties;
import com.kyant.taglib.AudioPropertiesReadStyle;
import com.kyant.taglib.Metadata;
import com.kyant.taglib.TagLib;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;

public final class SongImportTask
  implements Runnable
{
  public final int mode;
  public final SongEditorActivity activity;
  public final File file;

  public SongImportTask(SongEditorActivity activity, File file, int mode)
  {
	    this.mode = mode;
	    this.activity = activity;
	    this.file = file;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        SongEditorActivity activity = this.activity;
        File file = this.file;
        int requestCode = SongEditorActivity.REQUEST_CODE;
        String name = file.getName();
        String path = file.getAbsolutePath();
        // An empty destination means nothing was stored, and then no song file is added.
        String dest = activity.copyToStorage(path, false, true, name, "");
        if (dest.length() > 0)
        {
          activity.editorData.addSongFile(name, "", path, new File(dest), 0, 0);
          activity.updateAudioFiles(true);
        }
        break;
      default:
        SongEditorActivity owner = this.activity;
        File source = this.file;
        int ownerRequestCode = SongEditorActivity.REQUEST_CODE;

        Metadata tags = null;
        AudioProperties props = null;
        try {
          tags = TagLib.getMetadata(source, false);
          props = TagLib.getAudioProperties(source, AudioPropertiesReadStyle.Accurate);
          String sourcePath = source.getAbsolutePath();
          int length = 0;
          if (props != null)
          {
            // The length stays 0 when the audio properties cannot be read.
            length = props.length;
          }


          String artist = null;
          String title = null;
          if (tags != null) {
            artist = tags.getArtist();
            title = tags.getTitle();
          }

          // Missing artist or title become empty strings, so AddAudioFileTask never receives null.
          if (artist == null)
          {
            artist = "";
          }

          if (title == null)
          {
            title = "";
          }

          owner.runOnUiThread(new AddAudioFileTask(owner, sourcePath, title, artist, length));
        }
        catch ( Exception ex) {
          // without readable tags the file is imported on its own
          owner.runOnUiThread(new SongImportTask(owner, source, 0));
        }
    }
  }
}
