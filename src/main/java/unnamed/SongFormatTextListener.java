/*
 * Routes a text value into one of two text views of a SongFormatPreference. Kind 0 sets
 * formatText, and any other kind sets previewText.
 */
package unnamed;

import com.quabevel.mobilesheetspro.preference.SongFormatPreference;

public final class SongFormatTextListener implements TextValueSetter {
    public final int kind;
    public final SongFormatPreference preference;

    /**
     * Only 0 is special for kind, so 1 or any other number sends text to previewText.
     */
    public SongFormatTextListener(SongFormatPreference preference, int i) {
        this.kind = i;
        this.preference = preference;
    }

    @Override
    public final void setTextValue(String s) {
        int kind = this.kind;
        SongFormatPreference preference = this.preference;
        switch (kind) {
            case 0: {
                int value = SongFormatPreference.formatCount;
                preference.formatText.setText(s);
                return;
            }
            default: {
                int value = SongFormatPreference.formatCount;
                preference.previewText.setText(s);
                return;
            }
        }
    }
}
