package unnamed;

import android.content.DialogInterface;

/**
 * Button listener of a confirmation. Kind 11: the export options dialog's overwrite question was
 * answered yes, so the export goes ahead with the chosen settings.
 */
public final class SaveOrderListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public SaveOrderListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 11:
            default:
                ExportOptionsDialog options = (ExportOptionsDialog) target;
                ((ExportListener) options.listener).onExport((ExportSettings) options.settings);
        }
    }
}
