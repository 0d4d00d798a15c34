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
     * Lets the user choose where a file goes: the device, or one of the enabled cloud accounts
     * (CloudFileManager.enabledProviders). The chosen account's ExportTarget value goes to the
     * listener; cancelling chooses nothing.
     */
    public static void show(Activity activity, String title, ValueChangeListener listener) {
        java.util.ArrayList<CloudAccount> accounts = new java.util.ArrayList<>();
        accounts.add(CloudFileManager.localProvider);
        for (Object account : CloudFileManager.enabledProviders) {
            accounts.add((CloudAccount) account);
        }
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).title;
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> listener.onValueChanged(accounts.get(which).typeValue))
                .show();
    }
}
