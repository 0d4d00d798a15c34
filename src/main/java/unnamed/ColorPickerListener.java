/*
 * Handles colour-picker callbacks for a text settings popup. Index 0 edits the text colour and any
 * other index edits the highlight colour. A new colour is added to the recent colours, shown on
 * the matching button, applied to the editor and mirrored in the preview. Reordering recent
 * colours goes to the same settings call whatever the index.
 */
package unnamed;

public final class ColorPickerListener
        implements OnColorSelectedListener
{
    public final int index;
    public final TextSettingsPopup view;

    private final void refreshUi()
    {
    }

    private final void resetPalette()
    {
    }

    @Override
    public final void onColorChanged(int color)
    {
        int index = this.index;
        TextSettingsPopup view = this.view;
        switch (index)
        {
        case 0:
        {
            TextEditor editor = view.editor;
            // Picking the colour already in use does nothing, so the recent list is not touched
            // and no view is updated.
            if (color != editor.textTool.textColor)
            {
                Settings2.addRecentColor(color);
                view.textColorButton.setBackgroundColor(color);
                editor.setTextColor(color);
                view.preview.setColor(color);
            }
            return;
        }
        default:
        {
            TextEditor editor = view.editor;
            if (color != editor.textTool.highlightColor)
            {
                Settings2.addRecentColor(color);
                view.highlightColorButton.setBackgroundColor(color);
                editor.setHighlightColor(color);
                TextToolState textTool = editor.textTool;
                // The colour is stored even when highlighting is off, but the preview shows it
                // only while highlighting is enabled.
                if (textTool.highlightEnabled)
                {
                    view.preview.setHighlight(textTool.highlightStyle, color);
                }
            }
            return;
        }
        }
    }

    @Override
    public final void onDismiss()
    {
        int i = index;
    }

    @Override
    public final void onPositionChanged(int fromIndex, int toIndex)
    {
        switch (index)
        {
        case 0:
            Settings2.moveRecentColor(fromIndex, toIndex);
            return;
        default:
            Settings2.moveRecentColor(fromIndex, toIndex);
            return;
        }
    }

    public ColorPickerListener(TextSettingsPopup textsettingspopup, int i)
    {
        index = i;
        view = textsettingspopup;
    }
}
