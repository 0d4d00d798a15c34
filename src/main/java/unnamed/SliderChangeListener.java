/*
 * Routes seek bar events from several popups and dialogs to the owner's fields, labels and
 * callbacks, choosing the handling by an integer kind fixed at construction. Progress changes
 * update stored values and labels; releasing the thumb commits grid sizes and sends final slider
 * values.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetsfree.R;

/**
 * One listener class serves several popups and dialogs. eventKind picks how target is cast and
 * handled: 0 ColorPaletteDialog, 1 PlaceholderDialog, 2 GridPopup, 3 ColorAttrs, 4 ZoomPopup, 5
 * SliderPopup, 6 QuickFindDialog, and any other value SharpenDialog (kinds 0, 3, 4 and SharpenDialog
 * are kept out of the build in SliderChangeListenerUnusedAppRoles).
 */
public final class SliderChangeListener
    implements SeekBar.OnSeekBarChangeListener
{

    /**
     * owner must be the type that kind selects, since each handler casts target without checking;
     * a mismatch throws ClassCastException on the first handled event.
     */
    public SliderChangeListener(Object owner, int kind)
    {
        eventKind = kind;
        target = owner;
    }

    private final void startTrackingColorPalette(SeekBar seekbar)
    {
    }

    private final void startTrackingPlaceholder(SeekBar seekbar)
    {
    }

    private final void startTrackingGrid(SeekBar seekbar)
    {
    }

    private final void startTrackingColorAttrs(SeekBar seekbar)
    {
    }

    private final void startTrackingZoom(SeekBar seekbar)
    {
    }

    private final void startTrackingSlider(SeekBar seekbar)
    {
    }

    private final void startTrackingScroll(SeekBar seekbar)
    {
    }

    private final void startTrackingSharpen(SeekBar seekbar)
    {
    }

    private final void stopTrackingColorPalette(SeekBar seekbar)
    {
    }

    private final void stopTrackingPlaceholder(SeekBar seekbar)
    {
    }

    private final void stopTrackingColorAttrs(SeekBar seekbar)
    {
    }

    private final void stopTrackingScroll(SeekBar seekbar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Kinds not listed here ignore progress changes.
        switch (eventKind)
        {
        case 1:
            PlaceholderDialog placeholderDialog = (PlaceholderDialog)target;
            // Every change, by user or code, is stored; the label shows progress + 1, so progress
            // 0 reads as 1.
            placeholderDialog.value = progress;
            placeholderDialog.label.setText(String.valueOf(progress + 1));
            return;

        case 2:
            // Only user drags update the label; programmatic changes are left alone.
            if (fromUser)
                ((GridPopup)target).label.setValue(progress + 1);
            return;

        case 5:
        {
            SliderPopup sliderPopup = (SliderPopup)target;
            // The callback and label get progress minus valueOffset; false marks an in-drag value,
            // while onStopTrackingTouch sends the same value with true.
            int offset = sliderPopup.valueOffset;
            if (fromUser)
            {
                if (sliderPopup.changeListener != null)
                    sliderPopup.changeListener.onValueChanged(progress - offset, false);
                sliderPopup.valueText.setText(String.valueOf(progress - offset));
            }
            return;
        }

        case 6:
            QuickFindDialog quickFindDialog = (QuickFindDialog)target;
            // Stores the raw progress and shows it 1-based, like kind 1.
            quickFindDialog.position = progress;
            quickFindDialog.positionValue.setText(String.valueOf(progress + 1));
            return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        // Nothing happens when a drag starts, for any kind.
        int kind = eventKind;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        switch (eventKind)
        {
        case 0:
        case 1:
        case 6:
            return;

        case 2:
        {
            // Grid size is 1-based: progress 3 means size 4, and setGridSize runs only when that
            // differs from Settings.gridSize.
            int gridSize = seekbar.getProgress() + 1;
            if (gridSize != Settings.gridSize)
            {
                ((GridPopup)target).setGridSize(gridSize);
            }
            return;
        }

        case 3:
            return;

        case 5:
        {
            // Reads the final thumb position and reports it with true, marking the drag as ended;
            // the label is refreshed as well.
            int progress = seekbar.getProgress();
            SliderPopup sliderPopup = (SliderPopup)target;
            int offset = sliderPopup.valueOffset;
            IntBooleanCallback changeListener = sliderPopup.changeListener;
            if (changeListener != null)
                changeListener.onValueChanged(progress - offset, true);
            sliderPopup.valueText.setText(String.valueOf(progress - offset));
            return;
        }

        }
    }

    /**
     * Fixed at construction; picks the branch taken in each callback.
     */
    public final int eventKind;
    /**
     * The popup or dialog whose fields the handlers read and write.
     */
    public final Object target;
}
