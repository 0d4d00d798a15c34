/*
 * Writes the new state straight into the song held by the editor data and sets its dirty flag;
 * nothing else reacts here, so saving is left to whatever checks that flag.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * The song editor's "auto start audio" box: the song takes the new state and the editor is marked
 * changed.
 */
public final class AutoStartCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioTabFragment tab;
    public final int kind;

    public AutoStartCheckedListener(AudioTabFragment tab, int kind) {
        this.tab = tab;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        tab.editorData.song.autoStartAudio = checked;
        tab.editorData.dirty = true;
    }
}
