package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system's document pickers for the app's own screens.
 */
public final class FilePicker {
    private FilePicker() {
    }

    /**
     * Lets the user choose a folder through the system picker (used where the app's own chooser
     * cannot reach the storage); the folder's tree URI comes back to the activity under
     * requestCode.
     */
    public static void openPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
