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

    /**
     * Lets the user pick one file through the system picker (titled title); its local path goes to
     * callback, after a copy is downloaded when the provider gives no path.
     */
    public static void pickFile(androidx.activity.ComponentActivity activity, String title, StringCallback callback) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        androidx.activity.result.ActivityResultLauncher[] launcher = new androidx.activity.result.ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("pick_file",
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    android.net.Uri uri = result.getData() != null ? result.getData().getData() : null;
                    if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
                        return;
                    }
                    String path = FileHelper.getFilePathFromUri(activity, uri, callback);
                    if (path == null || path.length() == 0) {
                        FileHelper.downloadUri(activity, uri, callback);
                    } else if (!path.equals("downloading")) {
                        callback.deliver(path);
                    }
                });
        launcher[0].launch(Intent.createChooser(intent, title));
    }
}
