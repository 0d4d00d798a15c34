/*
 * Stateless static helpers for screen size, view fades and layout callbacks, the soft keyboard,
 * rect rotation and crop clamping for page images, and bitmap scaling and release. Others name
 * storage locations from content and tree URIs and from the app's external folders. Each works
 * only on its arguments and on the system services it looks up from the Context.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

/**
 * View, display and bitmap helpers shared across the app.
 */
public final class DisplayUtils {
    /**
     * The full display size in pixels, navigation bar included. With portrait set the smaller side
     * is x; otherwise x and y follow the current orientation.
     */
    public static Point getDisplaySize(Context context, boolean portrait) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bars, unlike getSize, so the result is the whole panel.
        windowManager.getDefaultDisplay().getRealSize(size);
        // Example: 2560x1600 with portrait set becomes 1600x2560; without portrait the order is
        // left as the display reports it.
        if (portrait && size.x > size.y) {
            size.set(size.y, size.x);
        }
        return size;
    }

    /**
     * Fades the view's alpha from one value to another over duration ms, on a hardware layer when
     * withLayer is set; endAction, if any, runs when the fade ends.
     */
    public static ViewPropertyAnimator animateAlpha(View view, float from, float to, long duration, boolean withLayer, Runnable endAction) {
        // The start alpha is set first, so the fade begins from the given value even if the view
        // currently shows another alpha.
        view.setAlpha(from);
        ViewPropertyAnimator animator = view.animate().alpha(to).setDuration(duration);
        if (withLayer) {
            // The hardware layer is used only while the fade runs.
            animator.withLayer();
        }
        if (endAction != null) {
            animator.withEndAction(endAction);
        }
        animator.start();
        // Returned so callers can cancel or chain the running animation.
        return animator;
    }

    /**
     * Runs the action once, after the view's next layout pass.
     */
    public static void runOnNextLayout(View view, Runnable action) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the action runs, so the action runs on one layout
                // pass only, even if it causes another layout. The observer is fetched again
                // because the one captured earlier may no longer be alive.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service is skipped instead of failing.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The rect turned by rotation degrees (clockwise, any multiple of 90, negative allowed) inside
     * a page that measures width x height after the turn.
     */
    public static Rect rotateRect(Rect rect, int width, int height, int rotation) {
        Rect result = new Rect();
        rotateRect(rect, result, width, height, rotation);
        return result;
    }

    /**
     * Writes into dst the src rect turned as rotateRect(Rect, int, int, int) describes.
     */
    public static void rotateRect(Rect src, Rect dst, int width, int height, int rotation) {
        int left = src.left;
        int top = src.top;
        int right = src.right;
        int bottom = src.bottom;
        // Normalises rotation into 0..359 so negative values work: -90 gives ((-90 % 360) + 360) %
        // 360 = 270. Values that are not a multiple of 90 fall to the default case and leave the
        // rect unchanged.
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                // Example: src (10,20,30,60) in a turned page 100 wide becomes (100-60, 10,
                // 100-20, 30) = (40,10,80,30).
                dst.set(width - bottom, left, width - top, right);
                break;
            case 180:
                dst.set(width - right, height - bottom, width - left, height - top);
                break;
            case 270:
                dst.set(top, height - right, bottom, height - left);
                break;
            default:
                dst.set(left, top, right, bottom);
                break;
        }
    }

    /**
     * The crop rect moved down by offset pixels and kept inside a width x height page.
     */
    public static Rect adjustCrop(Rect rect, int width, int height, int offset) {
        // Works on a copy, so the caller's rect is left unchanged.
        Rect result = new Rect(rect);
        result.offset(0, offset);
        // Clamping comes after the shift, so only edges that now lie past the page are cut.
        // Example: (0,0,100,50) shifted by 30 in a 100x70 page becomes (0,30,100,80) and then
        // (0,30,100,70).
        result.left = Math.max(0, result.left);
        result.top = Math.max(0, result.top);
        result.right = Math.min(width, result.right);
        result.bottom = Math.min(height, result.bottom);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so a second call on the same bitmap does
        // nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The name the content provider shows for the uri, or null when it has none.
     */
    /**
     * The folder a storage-access tree grant stands for: the primary volume's root or
     * /storage/VOLUME, then the path inside the tree.
     */
    public static String resolveRootPath(Context context, Uri treeUri) {
        // Tree document ids take the form volume:path, split at the first colon; without a colon
        // the whole id is the volume and the path is empty. For example, 1A2B-3C4D:Music gives
        // /storage/1A2B-3C4D/Music.
        String docId = android.provider.DocumentsContract.getTreeDocumentId(treeUri);
        int colon = docId.indexOf(':');
        String volume = colon >= 0 ? docId.substring(0, colon) : docId;
        String inside = colon >= 0 ? docId.substring(colon + 1) : "";
        // Only the volume name primary, in any letter case, maps to the primary external storage
        // directory; every other volume becomes a folder under /storage.
        String root = volume.equalsIgnoreCase("primary")
                ? android.os.Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
        return inside.length() > 0 ? root + "/" + inside : root;
    }

    public static String getDisplayName(Context context, Uri uri) {
        // try-with-resources closes the cursor on every path, and any exception from the query
        // also gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Only the first row is read, and a null name column gives null as well.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The root folder of each mounted external storage volume, from the app's external files
     * folders (the part before "/Android/").
     */
    public static String[] getStorageRoots(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        // getExternalFilesDirs holds null for volumes that are not currently available, so those
        // are skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Example: /storage/emulated/0/Android/data/pkg/files yields /storage/emulated/0; a
            // path without /Android/ is kept whole.
            int index = path.indexOf("/Android/");
            roots.add(index >= 0 ? path.substring(0, index) : path);
        }
        return roots.toArray(new String[0]);
    }
}
