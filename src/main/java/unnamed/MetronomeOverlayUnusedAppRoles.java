// Moved out of MetronomeOverlay: nextBeatPosition, which nothing in the tree calls and which needs page-turn, audio-player and song-marker types the tree lacks. Out of the build.
package unnamed;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.daasuu.bl.BubbleLayout;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.ui.AutoScaleTextView;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;

public final class MetronomeOverlayUnusedAppRoles {
    /**
     * Gives the marker value the next setlist song starts from. It reads the host's view mode,
     * page-turn settings and playlist state, and the app's audio player.
     */
    public final int nextBeatPosition(int beatInMeasure, Song song) {
        try {
            int mode = _host.viewMode;
            PlaylistState state = _host.playlistState;
            // A value is computed only in view mode 1 with page-turn mode 1, or in mode 9 while
            // audio is playing with page-turn mode 1.
            if (mode != 1 || _host.pageSettings.getPageTurnMode() != 1) {
                // Mode 9 with page-turn mode 1 and a playing player passes on. Mode 1 with another
                // page-turn mode also lands here and returns 0.
                if (_host.viewMode == 9) {
                    AudioPlayerState audioPlayer = _app.audioPlayer;
                    if (audioPlayer == null || !audioPlayer.playing || _host.pageSettings.getPageTurnMode() != 1) {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }

            // Example: currentIndex 2 in a 3-song list gives 3, which is not below 3, so the last
            // song has no next one.
            int nextSongIdx = state.currentIndex + 1;
            if (nextSongIdx >= state.getSongCount()) return 0;

            // The setlist is read from the playlist state and cast. A null setlist, or no song at
            // the index, both give 0.
            Setlist setlist = (Setlist) state.setlist;
            if (setlist == null) return 0;

            Song nextSong = setlist.getSong(nextSongIdx);
            if (nextSong == null) return 0;

            // The marker is read at the next beat when the next song is the same one, and from the
            // start otherwise. Every unmet condition returns 0.
            int startPos = (song == nextSong) ? beatInMeasure + 1 : 0;
            // Example: the same song at beat 3 looks up marker 4; a different song looks up marker
            // 0.
            SongMarker nextBeat = nextSong.getMarker(startPos);
            return nextBeat != null ? nextBeat.value : 0;
        } catch (Exception e) {
            return 0;
        }
    }

}
