/*
 * Static helpers that the rest of the program calls directly; many methods are thin aliases that
 * forward to one implementation, so a change belongs in the method they forward to. Dialog helpers
 * build a DialogBuilder, fill its DialogParams target and then show it. Parsing helpers fall back
 * to a default instead of throwing, except the single-argument parsers. Text normalising shares
 * static Matchers that keep state between calls, so each use locks the matcher. Library helpers
 * walk LocaleSettings.recentFiles to find each library's database and count Files rows across
 * them, and a cleanup task deletes stamp images that nothing refers to.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the whole program: messages and dialogs, parsing, text normalising for search
 * and sorting, colours, permissions, system bars and a few file helpers.
 */
public abstract class AppUtils {
    /** Marks and the punctuation that search and sort keys leave out. */
    public static final Matcher punctuationMatcher = Pattern.compile("\\p{Mn}+|[(){},.:;!?<>%'\"\\[\\]]").matcher("");
    /**
     * Both are the very same object as punctuationMatcher, not copies, so locking on any of the
     * three locks the one Matcher.
     */
    public static final Matcher sharedMatcher = punctuationMatcher;
    public static final Matcher matcher = punctuationMatcher;
    /**
     * A separate Matcher with its own lock in removeDiacritics, so stripping accents alone never
     * waits on the punctuation matcher.
     */
    private static final Matcher marksMatcher = Pattern.compile("\\p{Mn}+").matcher("");
    /**
     * A drive letter, a colon and either slash, then anything, e.g. "C:\Music" or "d:/x".
     */
    private static final Pattern drivePath = Pattern.compile("^[A-Za-z]:[\\\\/].*");

    // ---- messages and dialogs ----

    public static DialogBuilder createAlertDialogBuilder(Context context) {
        return new DialogBuilder(context, R.style.AppCompatLightAlertDialogStyle);
    }

    public static DialogBuilder createDialogBuilder(Context context) {
        return createAlertDialogBuilder(context);
    }

    /** Builds, without showing, a message dialog with an OK button; null when there is no live context. */
    public static DialogBuilder showOkDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        // A finishing activity can no longer show a window, so callers get null and must check
        // before calling show(), as showMessageDialog does.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        DialogBuilder builder = createAlertDialogBuilder(context);
        ((DialogParams) builder.target).message = message;
        builder.setPositiveButtonText(context.getString(android.R.string.ok), okListener);
        return builder;
    }

    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        DialogBuilder builder = showOkDialog(context, message, okListener);
        if (builder != null) {
            builder.show();
        }
    }

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener okListener) {
        showMessageDialog(context, message, okListener);
    }

    /**
     * Errors use the same plain OK dialog as any other message.
     */
    public static void showError(Context context, String message, DialogInterface.OnClickListener okListener) {
        showMessageDialog(context, message, okListener);
    }

    /**
     * args fill the format slots of the string resource, e.g. a "%1$s" slot receives args[0].
     */
    public static void showFormattedDialog(Context context, int messageId, Object... args) {
        showMessageDialog(context, context.getString(messageId, args), null);
    }

    /** Shows the message dialog from any thread. */
    public static void showMessageOnUiThread(Activity activity, String message) {
        if (activity != null) {
            // runOnUiThread runs the lambda at once when already on the UI thread, and otherwise
            // posts it.
            activity.runOnUiThread(() -> showMessageDialog(activity, message, null));
        }
    }

    /**
     * Unlike showOkDialog, it does not check for a finishing activity, so it must be given a live
     * context.
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        DialogBuilder builder = createAlertDialogBuilder(context);
        ((DialogParams) builder.target).message = message;
        builder.setPositiveButtonText(context.getString(android.R.string.yes), yesListener);
        builder.setNegativeButtonText(context.getString(android.R.string.no), noListener);
        builder.show();
    }

    public static void showConfirmation(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        showConfirmDialog(context, message, yesListener, noListener);
    }

    /** A short message over the given view; duration 0 short, 1 long. */
    public static void showSnackbar(Context context, View view, String message, int duration) {
        SnackbarFactory.makeSnackbar(context, view, message, duration).show();
    }

    public static void showSnackbarMessage(Context context, View view, String message, int duration) {
        showSnackbar(context, view, message, duration);
    }

    public static void showMessage(Context context, View view, String message, int duration) {
        showSnackbar(context, view, message, duration);
    }

    /**
     * Shows the resource text through showSnackbar, not as a Toast.
     */
    public static void showToastRes(Context context, View view, int messageId, int duration) {
        showSnackbar(context, view, context.getString(messageId), duration);
    }

    /**
     * Unlike the View overloads, this is always a long Toast.
     */
    public static void showMessage(Context context, int messageId) {
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
    }

    public static void showCenteredToast(Context context, View view, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Shows a toast from a worker thread through the given handler. */
    public static void postToast(Handler handler, Context context, String message) {
        // The Toast is created on the handler's thread, so the handler must belong to a thread
        // with a looper, normally the main one.
        handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static void dismissDialogSafely(Dialog dialog) {
        // Null and already-hidden dialogs are skipped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // The window may already be gone with its activity.
            }
        }
    }

    // ---- parsing ----

    public static int parseIntOr(int defaultValue, String text) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Any failure gives defaultValue,
            // including null text (trim throws) or "12x".
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The default comes first here, unlike in the float parsers, where it comes last.
     */
    public static int parseInt(int defaultValue, String text) {
        return parseIntOr(defaultValue, text);
    }

    public static float parseFloatOr(String text, float defaultValue) {
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN". Null or unreadable text
            // gives defaultValue.
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        return parseFloatOr(text, defaultValue);
    }

    public static int clampInt(int value, int min, int max) {
        // When min exceeds max the result is min: clampInt(5, 10, 0) gives max(10, min(0, 5)) =
        // 10.
        return Math.max(min, Math.min(max, value));
    }

    /** True when the values agree to the given number of decimal places. */
    public static boolean equalsWithPrecision(float a, float b, int decimals) {
        // The tolerance is 10^-decimals and the test is strict: with decimals 2, 1.004 and 1.01
        // differ by 0.006 < 0.01 and count as equal.
        return Math.abs(a - b) < Math.pow(10, -decimals);
    }

    public static boolean nearlyEqual(float a, float b, int decimals) {
        return equalsWithPrecision(a, b, decimals);
    }

    public static boolean equalsFontMetrics(Paint.FontMetrics a, Paint.FontMetrics b, int decimals) {
        // All five metrics must agree; a single field outside the tolerance fails the whole
        // comparison.
        return equalsWithPrecision(a.top, b.top, decimals) && equalsWithPrecision(a.ascent, b.ascent, decimals)
                && equalsWithPrecision(a.descent, b.descent, decimals) && equalsWithPrecision(a.bottom, b.bottom, decimals)
                && equalsWithPrecision(a.leading, b.leading, decimals);
    }

    public static boolean equalNullable(Object a, Object b) {
        // Two nulls are equal, and a null is never equal to a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    // ---- text ----

    public static String joinStrings(String separator, Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // The separator is added only once something has been written, so a leading empty item
            // leaves none: ["", "a"] with "," gives "a". Null items print as "null", and an empty
            // collection gives "".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static String join(String separator, Collection<?> values) {
        return joinStrings(separator, values);
    }

    public static String trimLeadingWhitespace(String text) {
        int i = 0;
        // Stops at the first non-whitespace character, so all-whitespace text gives "".
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            ++i;
        }
        return text.substring(i);
    }

    public static String replaceAll(Matcher matcher, String text, String replacement) {
        // reset rebinds the matcher to this text, so two threads must not use one matcher at once;
        // the normalising callers lock it around this call.
        return matcher.reset(text).replaceAll(replacement);
    }

    public static String replaceAllMatches(Matcher matcher, String text, String replacement) {
        return replaceAll(matcher, text, replacement);
    }

    /** Drops accents (after NFD decomposition) and punctuation as the given matcher finds them. */
    public static String normalizeSearchText(Matcher matcher, String text, boolean decompose) {
        // With decompose, "é" becomes "e" plus a combining mark, which \p{Mn} then removes.
        // Without it, precomposed accents stay. Callers that pass the shared matcher must hold its
        // lock.
        return replaceAll(matcher, decompose ? Normalizer.normalize(text, Normalizer.Form.NFD) : text, "");
    }

    public static String normalizeSearchTextWithOption(String text, boolean decompose) {
        // The lock spans reset and replace together, because another thread's reset in between
        // would swap the input.
        synchronized (punctuationMatcher) {
            return normalizeSearchText(punctuationMatcher, text, decompose);
        }
    }

    public static String removeDiacritics(String text) {
        synchronized (marksMatcher) {
            // "Café" gives "Cafe". Punctuation stays, unlike in normalizeSearchTextWithOption.
            return replaceAll(marksMatcher, Normalizer.normalize(text, Normalizer.Form.NFD), "");
        }
    }

    public static String normalizeText(String text, boolean removeAccents) {
        return removeAccents ? removeDiacritics(text) : text;
    }

    /** Replaces the characters a file name may not hold. */
    public static String sanitizeFileName(String name) {
        // Each of \ / : * ? " < > | becomes "_", e.g. "AC/DC: Live?" gives "AC_DC_ Live_".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** A Windows drive path (C:\...) or a UNC path (\\server\...). */
    public static boolean isUncOrDrivePath(String path) {
        // Relative paths and Unix paths such as "/sdcard/x" give false.
        return path.startsWith("\\\\") || drivePath.matcher(path).matches();
    }

    /** A song title from a file name: the name without its extension unless keepExtension. */
    public static String formatFileTitle(String fileName, boolean keepExtension) {
        int dot = fileName.lastIndexOf('.');
        // dot <= 0 keeps names with no dot or with only a leading one whole, e.g. ".hidden".
        // "song.pdf" gives "song" and "a.b.pdf" gives "a.b".
        return keepExtension || dot <= 0 ? fileName : fileName.substring(0, dot);
    }

    // ---- lists ----

    /** Adds to target every item of source that target does not hold yet. */
    public static void addAllUnique(Collection source, List target) {
        for (Object item : source) {
            // contains uses equals and scans the list, so each check is linear. Duplicates within
            // source are added once, because target grows as items are added.
            if (!target.contains(item)) {
                target.add(item);
            }
        }
    }

    public static void moveListItem(List list, int from, int to) {
        // remove shifts later items down first, so to indexes the shortened list: moving 0 to 2 in
        // [a,b,c,d] gives [b,c,a,d].
        list.add(to, list.remove(from));
    }

    // ---- colours ----

    public static int setColorAlpha(int color, int alpha) {
        // Keeps the RGB bits and puts the low 8 bits of alpha on top: 0xFF336699 with alpha 128
        // gives 0x80336699, while alpha 256 masks to 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int withAlphaBits(int color, int alpha) {
        return setColorAlpha(color, alpha);
    }

    /** Style 3 draws the stroke dashed with dashes and gaps of the given length; any other style solid. */
    public static void setDashStyle(int style, Paint paint, float length) {
        // {length, length} makes dash and gap equal, starting at phase 0. Any style but 3 clears
        // an existing effect.
        paint.setPathEffect(style == 3 ? new DashPathEffect(new float[]{length, length}, 0) : null);
    }

    /** A dashed stroke keeps its dashes in step with a new length. */
    public static void updateDashLength(Paint paint, float length) {
        // A solid paint, or one with another kind of effect, is left alone, so this never turns a
        // solid stroke dashed.
        if (paint.getPathEffect() instanceof DashPathEffect) {
            paint.setPathEffect(new DashPathEffect(new float[]{length, length}, 0));
        }
    }

    // ---- preferences ----

    public static String getStringPref(SharedPreferences prefs, String key, String defaultValue) {
        String value = prefs.getString(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    public static String getString(SharedPreferences prefs, String key, String defaultValue) {
        return getStringPref(prefs, key, defaultValue);
    }

    public static String getPreferenceString(SharedPreferences prefs, String key, String defaultValue) {
        return getStringPref(prefs, key, defaultValue);
    }

    // ---- permissions ----

    private static String[] bluetoothPermissions() {
        // These permissions exist only from API 31. checkPermission and its aliases do not check
        // the version; requestMissingBluetoothPermissions does.
        return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
    }

    /** True when all are granted; otherwise the missing ones are requested with requestCode. */
    private static boolean requestMissing(Activity activity, List<String> permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are gathered, so a second call after granting asks
            // for nothing.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult, so false means
        // "asked, answer pending", not "denied".
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean checkPermission(Activity activity, int requestCode) {
        ArrayList<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, bluetoothPermissions());
        return requestMissing(activity, permissions, requestCode);
    }

    public static boolean checkPermissions(Activity activity, int requestCode) {
        return checkPermission(activity, requestCode);
    }

    public static boolean ensureBluetoothPermissions(Activity activity, int requestCode) {
        return checkPermission(activity, requestCode);
    }

    public static boolean requestMissingBluetoothPermissions(Activity activity) {
        // Below API 31 the short-circuit returns true without asking. Request code 147 is also
        // used by hasPermissions and ensureFineLocationPermission.
        return Build.VERSION.SDK_INT < 31 || checkPermission(activity, 147);
    }

    public static boolean hasPermissions(Activity activity, List<String> permissions) {
        // Despite the query-like name, a missing permission starts a request as a side effect.
        return requestMissing(activity, permissions, 147);
    }

    public static boolean ensureFineLocationPermission(Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return requestMissing(activity, permissions, 147);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each step tolerates null: no manager, no active network or no capabilities all give
        // false.
        Network network = manager != null ? manager.getActiveNetwork() : null;
        NetworkCapabilities caps = network != null ? manager.getNetworkCapabilities(network) : null;
        // The INTERNET capability says the network claims internet access, not that access was
        // verified.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // ---- system bars and screen ----

    public static void enterImmersive(Activity activity) {
        // Hides both status and navigation bars; an edge swipe shows them briefly, and they hide
        // again by themselves.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** Shows the status bar, and the navigation bar too when withNavigation. */
    public static void showSystemBars(Activity activity, boolean withNavigation) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // With withNavigation false only the status bar is shown, and a hidden navigation bar
        // stays hidden.
        controller.show(withNavigation ? WindowInsetsCompat.Type.systemBars() : WindowInsetsCompat.Type.statusBars());
    }

    public static void setSystemBarsVisible(Activity activity, boolean visible) {
        if (visible) {
            showSystemBars(activity, true);
        } else {
            enterImmersive(activity);
        }
    }

    /** A screen other than the reader follows the hide-system-bars setting. */
    public static void applyImmersiveMode(Activity activity) {
        // With the setting off, the bars are left as they are; nothing is shown here.
        if (AppSettings.hideSystemBars) {
            enterImmersive(activity);
        }
    }

    /** Scrolls the list to the position when it is not on screen; a negative position does nothing. */
    public static void scrollToPositionIfNeeded(AbsListView list, int position) {
        // A position already between the first and last visible rows is left alone, so the list
        // does not jump. Partly visible edge rows count as visible.
        if (position >= 0 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())) {
            list.setSelection(position);
        }
    }

    public static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
        // Acquires with no timeout, so the lock is held until released elsewhere.
        wakeLock.acquire();
    }

    // ---- files and device ----

    /** The database file of that name, or null when it does not exist. */
    public static File getDatabaseFile(Context context, String name) {
        File file = context.getDatabasePath(name);
        return file.exists() ? file : null;
    }

    public static boolean copyRawResourceToFile(Context context, String path, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId);
             OutputStream out = new FileOutputStream(path)) {
            // Copies in 8 KB chunks. read returns -1 at the end, which ends the > 0 loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Any error, such as a missing resource or a path that cannot be written, gives false.
            // A failure part-way leaves what was already written.
            return false;
        }
    }

    /** Decodes the image and turns it upright by its EXIF orientation. */
    public static Bitmap decodeBitmapOriented(String path, BitmapFactory.Options options) {
        // options go straight to the decoder, so inSampleSize applies. With inJustDecodeBounds the
        // decoder returns null, and so does this method.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three pure rotations are handled; mirrored or transposed orientations leave
            // degrees at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception ignored) {
            // No readable EXIF data: the image stays as decoded.
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; width and height swap for 90 and 270.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the same object, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static String getDeviceName(Context context) {
        // The user-set name from global settings; null or empty falls back to Build.MODEL.
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return name != null && name.length() > 0 ? name : Build.MODEL;
    }

    /** The wlan0 hardware address as aa:bb:..., or "" when there is none. */
    public static String getWifiMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Matched ignoring case. The first wlan0 found decides the result, even when it
                // has no hardware address.
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x writes a negative byte as its unsigned value, so -1 gives "ff".
                    // Locale.US keeps the digits ASCII.
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
            // No interfaces readable.
        }
        // No wlan0 interface, or an exception while reading the interfaces, gives "".
        return "";
    }

    /** Adds the picker extras: openable files, with the device's own storage shown. */
    public static void addFileChooserExtras(Intent intent) {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
    }

    /**
     * The items' songs, in the items' order (a sorted list view back to its songs).
     */
    public static java.util.ArrayList<Song> collectTypedItems(java.util.ArrayList<LibraryListItem> items) {
        java.util.ArrayList<Song> songs = new java.util.ArrayList<>(items.size());
        for (LibraryListItem item : items) {
            // Each item's data must be a Song or the cast throws ClassCastException. One entry is
            // added per item, nulls included.
            songs.add((Song) item.data);
        }
        return songs;
    }

    /** The number in text; throws NumberFormatException when there is none. */
    public static float parseFloat(String text) {
        // Null text throws NullPointerException from trim.
        return Float.parseFloat(text.trim());
    }

    /** "50%" gives 0.5; any other text is read as a plain number (NumberFormatException if not). */
    public static float parsePercentOrFloat(String text) {
        String value = text.trim();
        if (value.endsWith("%")) {
            // The number before "%" is trimmed again, so "50 %" also gives 0.5. "%" alone leaves
            // "" and throws.
            return Float.parseFloat(value.substring(0, value.length() - 1).trim()) / 100.0F;
        }
        return Float.parseFloat(value);
    }

    /** text without its first start characters and its last end characters. */
    public static String substringBetween(int end, int start, String text) {
        // Arguments run end, start, text. Math.max keeps the end index at least start: end 2,
        // start 1 gives "bc" from "abcde" and "" from "abc". A start beyond the length still
        // throws.
        return text.substring(start, Math.max(start, text.length() - end));
    }

    /**
     * The database file of a library: in the library folder when the library keeps it there
     * (inLibraryDir), else in the app's database folder.
     */
    public static File getDatabaseFile(Context context, String name, boolean inLibraryDir, String fileName) {
        // Library-folder databases sit directly under StoragePaths.storageDir.
        return inLibraryDir ? new File(StoragePaths.storageDir, fileName) : context.getDatabasePath(fileName);
    }

    /** The database file of the library with this name; the default library's when none has it. */
    public static File getLibraryFile(Context context, String libraryName) {
        for (Object item : LocaleSettings.recentFiles) {
            LibraryEntry entry = (LibraryEntry) item;
            // Names match exactly and case-sensitively, and the first matching entry wins.
            if (entry.name.equals(libraryName)) {
                return getDatabaseFile(context, entry.name, entry.inLibraryDir, entry.getFileName());
            }
        }
        // With no match, the default library's path in the app database folder is returned,
        // whether or not the file exists.
        return context.getDatabasePath("mobilesheets.db");
    }

    /**
     * Downloads url into the file at path on a background thread and runs onDone once the file is
     * written; a failed download leaves onDone unrun.
     */
    public static void loadFileAsync(Context context, String url, String path, Runnable onDone) {
        // A new thread per call. onDone runs on that worker thread, not the UI thread, so any view
        // work in it must be posted.
        new Thread(() -> {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                // try-with-resources closes both streams before the finally disconnects; the
                // output is opened through FileOpener with the given path.
                try (InputStream in = connection.getInputStream(); OutputStream out = FileOpener.openOutputStreamForPath(context, path)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    connection.disconnect();
                }
                // Runs only after the copy and both closes succeed. An HTTP error status makes
                // getInputStream throw, and an exception from onDone itself is caught and logged
                // as well.
                onDone.run();
            } catch (Exception e) {
                // Failures are only logged at debug level: callers get no signal, and a partly
                // written file stays.
                android.util.Log.d("mbs_pro", "Failed to download " + url + "\n" + e);
            }
        }).start();
    }

    /** Tells the user that Bluetooth discovery needs location turned on. */
    public static void showLocationRequiredDialog(Activity activity) {
        if (activity != null) {
            showMessageDialog(activity, activity.getString(R.string.location_required_bluetooth), null);
        }
    }

    /** Shows the message centred just below the anchor view, moved by xOffset and yOffset pixels. */
    public static void showTooltipAt(PopupMessage popup, String text, View anchor, android.view.Window window, int xOffset, int yOffset) {
        int[] location = new int[2];
        // location[0] is not read, so horizontal placement comes from the centring gravity and
        // xOffset alone.
        anchor.getLocationInWindow(location);
        popup.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        popup.show(xOffset, location[1] + anchor.getHeight() + yOffset);
    }
    /**
     * Counts, for each stored file path, the Files rows that refer to it in every local library
     * (LocaleSettings.recentFiles), so a file still used elsewhere is not deleted. current, when
     * given, is the open library named currentLibrary and is read as it is; the others are opened
     * from their database files. A library that cannot be read goes into failures (name to error).
     */
    public static java.util.HashMap countFileReferences(Context context, int expectedSize, SongLibrary current, String currentLibrary,
            java.util.HashMap failures) {
        // Twice the expected number of paths, and at least 16, keeps the map from resizing under
        // the default 0.75 load factor.
        java.util.HashMap counts = new java.util.HashMap(Math.max(16, expectedSize * 2));
        if (current != null) {
            // The open library is read through its live database, not reopened from disk.
            addFileReferences(current.database, counts);
        }
        for (Object o : LocaleSettings.recentFiles) {
            LibraryEntry entry = (LibraryEntry) o;
            // Remote libraries are skipped. The current library is skipped only when it was
            // counted above, so with a null current its entry is opened from disk like the others.
            if (entry.remote || (current != null && entry.name.equals(currentLibrary))) {
                continue;
            }
            try {
                String location = entry.getLocation();
                // Each database is opened by path with DbErrorHandler(1) and closed by
                // try-with-resources. openOrCreateDatabase creates an empty database for a missing
                // file, which then adds no references.
                try (io.requery.android.database.sqlite.SQLiteDatabase other = io.requery.android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                        (entry.inLibraryDir ? new java.io.File(StoragePaths.storageDir, location) : context.getDatabasePath(location)).getAbsolutePath(),
                        null, new DbErrorHandler(1))) {
                    addFileReferences(other, counts);
                }
            } catch (Exception e) {
                // One unreadable library does not stop the count. Its references are absent from
                // counts, so callers should check failures before deleting anything.
                failures.put(entry.name, e);
            }
        }
        return counts;
    }

    private static void addFileReferences(io.requery.android.database.sqlite.SQLiteDatabase database, java.util.HashMap counts) {
        try (android.database.Cursor cursor = database.query("Files", new String[]{"Path"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Each row adds 1 to its path, so a path listed twice in one library counts 2. A
                // null Path is counted under the null key, which HashMap allows.
                String path = cursor.getString(0);
                Integer count = (Integer) counts.get(path);
                counts.put(path, count == null ? 1 : count + 1);
            }
        }
    }

    /**
     * A task that deletes the stamp images (storage folder /stamps) that no stamp annotation of
     * the library and no stamp of the stamp list uses any more.
     */
    public static Runnable createCleanupTask(Context context, SongLibrary library) {
        return new Runnable() {
            @Override
            public void run() {
                java.io.File[] files = new java.io.File(StoragePaths.storageDir + "/stamps").listFiles();
                // listFiles gives null when the folder is missing or unreadable, and a closed
                // library has a null database; either way the task does nothing.
                if (files == null || library.database == null) {
                    return;
                }
                // The stamp list is fetched once per run, before any file is checked.
                java.util.ArrayList stamps = SymbolLibrary.getInstance().getGroup(4);
                for (java.io.File file : files) {
                    String name = file.getName();
                    int used;
                    // Matches on the bare file name, and only against this library's annotations.
                    try (android.database.Cursor cursor = library.database.query("StampAnnotations", new String[]{"Id"}, "FilePath = ?",
                            new String[]{name}, null, null, null)) {
                        used = cursor.getCount();
                    } catch (Exception e) {
                        // A failed query keeps the file, since its use is unknown.
                        continue;
                    }
                    if (used > 0) {
                        continue;
                    }
                    boolean keep = false;
                    for (Object o : stamps) {
                        StampInfo stamp = (StampInfo) o;
                        // Only image and SVG stamps refer to files, and their value is compared
                        // with the file name.
                        if ((stamp.isImageFile() || stamp.isSvgFile()) && name.equals(stamp.value)) {
                            keep = true;
                            break;
                        }
                    }
                    if (!keep) {
                        FileHelper.deleteFile(file);
                    }
                }
            }
        };
    }
}
