/*
 * Starts the app the way a launcher would and records the result for inspection. It reports which
 * Application class Robolectric created and looks up the launcher activity through the package's
 * launch intent. It then brings that activity to resumed with setup. The window is drawn into
 * target/start.png in native graphics mode, and every visible text is printed by walking the view
 * tree. A missing launcher skips the test through assumptions instead of failing it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the program as a phone would. Robolectric creates the Application the
 * manifest names; the launcher activity is found through the manifest's launch intent and brought
 * to resumed. The window is drawn into target/start.png and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void startsLauncherScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String appName = app.getApplicationInfo().className;
        System.out.println("application: " + app.getClass().getName() + " (manifest names " + appName + ")");
        // A null name or the plain Application class means the manifest names none of its own;
        // this is only printed, not failed.
        if (appName == null || appName.equals(Application.class.getName())) {
            System.out.println("the manifest names no Application of the program yet: MainApplication waits for SheetsApplication to come into the build");
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // assumeTrue marks the test as skipped rather than failed when there is no launch intent.
        assumeTrue("the manifest declares no launcher activity", launch != null);
        ComponentName component = launch.getComponent();
        Class<? extends Activity> launcher;
        try {
            // asSubclass rejects a launch component that is not an Activity with a
            // ClassCastException.
            launcher = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("launcher " + component.getClassName() + " is not in the build yet");
            assumeTrue("launcher not in the build", false);
            // The assumption above always throws; the return lets launcher stay definitely
            // assigned for the compiler.
            return;
        }
        System.out.println("launcher: " + launcher.getName());

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth();
        int h = root.getHeight();
        System.out.println("window " + w + "x" + h);
        // The window must have been laid out with a non-zero size; createBitmap does not accept a
        // zero width or height.
        assertTrue(w > 0 && h > 0);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the target folder must already exist for the
        // stream to open.
        File out = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("wrote " + out);
        System.out.println("texts on the screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print their labels too; empty texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
