package unnamed;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The manifest's Application (MainApplication) as
 * Robolectric creates it for every test, found by the "Test" prefix: external storage reads as
 * mounted, so the storage folder is the test's temporary external-files folder, never a device
 * path on the host. Each test is a fresh process, so the root looked up and the stamp library loaded by an
 * earlier one go.
 */
public final class TestMainApplication extends MainApplication {
    public TestMainApplication() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.externalRoot = "";
        SymbolLibrary.instance = null;
    }
}
