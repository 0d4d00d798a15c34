/*
 * Shows one checkbox per file of dialogData and, on confirm, hands the positions of the checked
 * files to a ScanResult save when at least two are checked. bindViews builds the view and fills
 * checkBoxes, and saveDeps supplies the fragment, activity context and file that onConfirm uses
 * afterward.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

public final class CombineFilesDialog extends BaseDialog {
    public FileMenuListener saveDeps;
    public Song dialogData;

    public CombineFilesDialog(Context context, int resId) {
        super(context, resId);
    }

    public ArrayList checkBoxes = new ArrayList();

    @Override
    public final String getTitle() {
        return context.getString(R.string.combine_files);
    }

    @Override
    public final void onConfirm() {
        // Collects the zero-based positions of the checked boxes; e.g. boxes 0 and 2 checked out
        // of three gives the indices 0 and 2 and a size of 2.
        BeatCounter indices = new BeatCounter();
        ArrayList boxes = this.checkBoxes;

        int index = 0;
        int size = boxes.size();

        // Each checkbox is paired with a file by its position, so the order must match
        // dialogData.files as added in bindViews.
        for(int i = 0; i < size; ++i) {
            CheckBox cb = (CheckBox)boxes.get(i);
            if (cb.isChecked()) {
                indices.add(index);
            }

            ++index;
        }

        // With one checked file or none, nothing happens and no message is shown.
        if (indices.size > 1) {
            SongEditorFilesFragment frag = this.saveDeps.fragment;
            Context deps = this.saveDeps.activity;
            FileEntry pdf = this.saveDeps.file;

            PageWriter cb = new PageWriter(frag, indices, deps, 18);
            ScanResult resolver = new ScanResult(deps, frag.editorData.song, indices, false, cb);


            // When save returns false, the error message names the saveDeps file, not the selected
            // files.
            if (!resolver.save()) {
                AppUtils.showMessageDialog(deps, deps.getString(R.string.error_saving_file, pdf.getName()), null);
            }
        }
    }

    @Override
    public final void bindViews(View dialogView, DialogBuilder builder) {
        // Each checkbox's layout params are cast to LinearLayout.LayoutParams after addView, so
        // the root view must be a LinearLayout.
        ViewGroup root = (LinearLayout) dialogView.findViewById(R.id.root);
        // Adds checkboxes to checkBoxes, which is never cleared first.
        for(Object entry : dialogData.files) {
            // Each entry is cast to PdfDocumentState, so an entry of any other type throws
            // ClassCastException.
            FileEntry file = (PdfDocumentState)entry;
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(file.getName());
            checkBoxes.add(checkBox);
            // Layout params exist only once the box is added, so the top margin is set afterward:
            // 10 is scaled by displayDensity, e.g. 10 × 2.0 gives 20 pixels.
            root.addView(checkBox);
            ((LinearLayout.LayoutParams)checkBox.getLayoutParams()).topMargin = (int)(AppSettings.displayDensity * 10.0F);
        }

        ((Button)dialogView.findViewById(R.id.btnSelectNone)).setOnClickListener(new SelectionClickListener(this, 0));
        ((Button)dialogView.findViewById(R.id.btnSelectAll)).setOnClickListener(new SelectionClickListener(this, 1));
    }
}
