/*
 * onValueChanged serves kinds 10 and 11 and ignores all others, while deliver serves kind 4 and
 * casts owner without checking the kind. Each instance therefore has to be built with the owner
 * type its kind expects.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;

/**
 * A listener whose owner is chosen by kind. Kind 10 takes a value typed into a number field: the
 * eraser popup's size. Kind 4 takes the page range picked for a snippet: the snippet's range
 * field, its page count and the copied file state follow it. Kind 11 takes the storage chosen for
 * the settings export file.
 */
public final class EraserValueListener implements ValueChangeListener, StringCallback {
    public final Object owner;
    public final int kind;

    public EraserValueListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        switch (kind) {
            case 11: {
                // The storage chosen in FilePicker.show for the settings export: the system's
                // document creator (request 788) for SAF, otherwise the app's chooser (request 667)
                // on that storage. Local storage without the old path access goes through SAF.
                ExportSettingsActivity activity = (ExportSettingsActivity) owner;
                ExportTarget target = ExportTarget.fromInt(value);
                if (target == ExportTarget.Local && SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess) {
                    target = ExportTarget.SAF;
                }
                // The suggested name is Settings_ followed by the current date as a four-digit
                // year, month and day joined by hyphens, in the current locale, then .mcf.
                String displayName = "Settings_" + new java.text.SimpleDateFormat("yyyy-MM-dd", LocaleSettings.getLocale()).format(new java.util.Date()) + ".mcf";
                if (target == ExportTarget.SAF) {
                    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                    // Any MIME type is accepted, and the suggested name is offered as the new
                    // document's title.
                    intent.setType("*/*");
                    intent.putExtra(android.content.Intent.EXTRA_TITLE, displayName);
                    activity.startActivityForResult(intent, 788);
                } else {
                    // Only this branch records the chosen storage on the activity before the
                    // chooser opens.
                    activity.storageType = target;
                    // The pattern accepts names ending in .mcf in any letter case, and (?s) lets
                    // the dot match line breaks as well.
                    FileHelper.launchFileChooser(activity, 667, null, activity.getString(com.quabevel.mobilesheetsfree.R.string.select_file), "(?si).*\\.(mcf)$", displayName, target);
                }
                break;
            }
            case 10: {
                EraserSettingsPopup popup = (EraserSettingsPopup) owner;
                // The bar counts from zero, so a typed 5 sets progress 4; because fromUser is then
                // false, the popup does not write the field back.
                popup.sizeSeekBar.setProgress(value - 1);
                popup.setSize(value);
                break;
            }
        }
    }

    @Override
    public final void deliver(String range) {
        SnippetDialog dialog = (SnippetDialog) owner;
        dialog.pagesEdit.setText(range);
        // parseRange fills the buffer's value, and its size is then shown as the page count.
        dialog.state.textBuffer.parseRange(range);
        dialog.pageCount.setText(String.valueOf(((BeatCounter) dialog.state.textBuffer.value).size));
    }
}
