/*
 * Click handler shared by several library prompts. The kind chosen at construction alone decides
 * which screen opens, whichever button index arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

/**
 * A button of the library's start-up and limit prompts, picked by kind: 1 and 2 open the store
 * page of the full version (song limit reached; store button), 3 opens the backup screen (backup
 * reminder), 4 opens the settings for the library.
 */
public final class PromptListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public PromptListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 3:
                // A plain start, so the backup screen hands no result back here.
                this.activity.startActivity(new Intent(this.activity, BackupActivity.class));
                return;
            case 4: {
                Intent intent = new Intent(this.activity, SettingsActivity.class);
                // Opened from the library, not the reader (the reader passes false).
                intent.putExtra("Library", true);
                // Started for a result, so the activity's onActivityResult receives request code
                // 105 when the settings screen closes.
                this.activity.startActivityForResult(intent, 105);
                return;
            }
            // Kinds 1 and 2, and any unrecognised kind, open the store page.
            default:
                this.activity.startActivity(LocaleSettings.getStoreIntent(this.activity));
                return;
        }
    }
}
