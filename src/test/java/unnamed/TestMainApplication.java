/*
 * Stands in for the manifest's Application in every Robolectric test. Its constructor resets
 * process-wide state before the app's own startup code can read it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;

import java.nio.IntBuffer;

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
        // Set first, before anything asks for the storage state, so the folder is chosen from
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.externalRoot = "";
        // Dropped so each test loads the stamp library on its own, not one kept from an earlier
        // test.
        SymbolLibrary.instance = null;
        // Robolectric's native graphics set up their java.nio classes at the first buffer pixel
        // copy, unsafely if two threads make it at once (the JVM aborts): it is made here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(IntBuffer.allocate(1));
    }
}
