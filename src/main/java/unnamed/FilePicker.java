/*
 * Wraps three system choosers. A folder tree picker returns its result through the activity's own
 * result handler. A single-file picker registers a one-shot callback and turns the returned URI
 * into a local path. A list dialog offers export targets. pick adapts pickFile's path result to a
 * File. Nothing is kept between calls.
 */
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
        // Read, write and persistable grants are requested so the chosen tree can be written, and
        // its access kept across restarts once the result handler takes the persistable
        // permission.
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
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the results to documents that
        // can be opened as streams.
        intent.setType("*/*");
        // A one-slot array lets the callback reach a launcher that is assigned only after register
        // returns.
        androidx.activity.result.ActivityResultLauncher[] launcher = new androidx.activity.result.ActivityResultLauncher[1];
        // Registering on the registry directly, with no lifecycle owner, is allowed at any time
        // but must be undone by hand. That is why unregister is the callback's first step.
        launcher[0] = activity.getActivityResultRegistry().register("pick_file",
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    android.net.Uri uri = result.getData() != null ? result.getData().getData() : null;
                    // A cancel, or a result with no URI, ends here and callback is never called.
                    if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
                        return;
                    }
                    // callback is passed along so that a path can be delivered later. The
                    // "downloading" answer skips delivery here, and a null or empty path means no
                    // local path, so a copy is downloaded instead.
                    String path = FileHelper.getFilePathFromUri(activity, uri, callback);
                    if (path == null || path.length() == 0) {
                        FileHelper.downloadUri(activity, uri, callback);
                    } else if (!path.equals("downloading")) {
                        callback.deliver(path);
                    }
                });
        launcher[0].launch(Intent.createChooser(intent, title));
    }

    /**
     * Lets the user choose where a file goes: the device, or one of the storages the settings
     * enable (the same flags CloudFileManager.refreshProviders reads, in its order). The chosen
     * storage's ExportTarget value goes to the listener; cancelling chooses nothing.
     */
    public static void show(Activity activity, String title, ValueChangeListener listener) {
        java.util.ArrayList<ExportTarget> targets = new java.util.ArrayList<>();
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        // The device is always first, so index 0 is Local. The other targets follow in a fixed
        // order, each only when its setting is on.
        targets.add(ExportTarget.Local);
        names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_local_file));
        if (StoragePaths.enableDropbox) {
            targets.add(ExportTarget.Dropbox);
            names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_dropbox_file));
        }
        if (StoragePaths.enableDrive) {
            targets.add(ExportTarget.Drive);
            names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_drive_file));
        }
        if (StoragePaths.enableOneDrive) {
            targets.add(ExportTarget.OneDrive);
            names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_one_drive_file));
        }
        if (StoragePaths.enableNextcloud) {
            targets.add(ExportTarget.Nextcloud);
            names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_nextcloud_file));
        }
        if (StoragePaths.safEnabled) {
            targets.add(ExportTarget.SAF);
            names.add(activity.getString(com.quabevel.mobilesheetsfree.R.string.ab_external_cloud_file));
        }
        // which indexes targets and names, which were filled together and stay aligned. The
        // listener gets the target's int value, not the enum.
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names.toArray(new String[0]), (dialog, which) -> listener.onValueChanged(targets.get(which).toInt()))
                .show();
    }


    /** Lets the user pick one file (titled title, or untitled); the file goes to callback. */
    public static void pick(androidx.activity.ComponentActivity activity, String title, FileCallback callback) {
        // The path is wrapped in a File as given, and nothing checks that it exists.
        pickFile(activity, title, path -> callback.onFileChosen(new java.io.File(path)));
    }
}
