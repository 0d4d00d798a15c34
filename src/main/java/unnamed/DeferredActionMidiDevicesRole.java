// An app role moved out of DeferredAction (kinds 0 and 1: MIDI device screen callbacks) that no code creates; its screen is missing. Out of the build.
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.SelectMidiDevicesActivity;

/**
 * Runnable carrying one deferred call to a SelectMidiDevicesActivity. The constructor captures the
 * activity, index, extra value, text and flag, and run passes them on according to type.
 */
final class DeferredActionMidiDevicesRole implements Runnable {
    public final int type;
    public final Object target;
    public final int index;
    public final int extra;
    public final Comparable value;
    public final boolean flag;
    public final LibraryGroupFragment owner;
    public final SortableSongList action;

    /**
     * owner and action are always null here; type alone decides what run does, and any type other
     * than 0 or 1 makes run do nothing.
     */
    public DeferredActionMidiDevicesRole(SelectMidiDevicesActivity activity, int index, int extra, String text, boolean flag, int type) {
        this.type = type;
        this.target = activity;
        this.index = index;
        this.extra = extra;
        this.value = text;
        this.flag = flag;
        this.owner = null;
        this.action = null;
    }

    @Override
    public final void run() {
        int i = this.type;
        int extraValue = this.extra;
        int indexValue = this.index;
        Comparable comparable = this.value;
        boolean z = this.flag;
        Object obj = this.target;
        // Both cases pass index, text, flag and extra in that order; type 0 calls
        // handleDeviceChange and type 1 handleDeviceStatus.
        switch (i) {
            case 0:
                SelectMidiDevicesActivity selectMidiDevicesActivity = (SelectMidiDevicesActivity) obj;
                // value only ever holds the String given to the constructor, so this cast cannot
                // fail.
                String str = (String) comparable;
                int requestCode = SelectMidiDevicesActivity.requestCode;
                selectMidiDevicesActivity.handleDeviceChange(indexValue, str, z, extraValue);
                return;
            case 1:
                SelectMidiDevicesActivity midiDevicesActivity = (SelectMidiDevicesActivity) obj;
                String deviceText = (String) comparable;
                int currentRequestCode = SelectMidiDevicesActivity.requestCode;
                midiDevicesActivity.handleDeviceStatus(indexValue, deviceText, z, extraValue);
                return;
        }
    }
}
