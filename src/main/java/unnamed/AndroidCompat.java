/*
 * Provides static wrappers for calls that exist only on recent platform levels: accessibility node
 * queries, predictive back callbacks, typed Bundle and Intent reads, package info, a camera
 * dynamic-range lookup and the photo picker limit. It also discovers processes. getAppProcesses
 * lists this app's running processes from ActivityManager, and getCurrentProcess picks the entry
 * whose pid is the current one, falling back to a name lookup chosen by SDK level. The class keeps
 * no state, and each method works only from its arguments and the platform.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.zalmerex.scanflow.ScanConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AndroidCompat {

    /**
     * Callers must only reach this on a platform level that has
     * AccessibilityNodeInfo.isTextSelectable; the same holds for getUniqueId.
     */
    public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }

    /**
     * Returns one ProcessInfo for each running process that shares this app's uid, in the order
     * ActivityManager reports them. The list is empty when the activity service is missing or
     * reports no processes.
     */
    public static ArrayList getAppProcesses(Context context) {
        int uid = context.getApplicationInfo().uid;
        String processName = context.getApplicationInfo().processName;
        // "activity" is the ActivityManager service name. The instanceof check turns any other
        // result into null instead of a failed cast.
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager;
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager) systemService;
        } else {
            activityManager = null;
        }
        Iterable runningAppProcesses;
        if (activityManager == null || (runningAppProcesses = activityManager.getRunningAppProcesses()) == null) {
            // Falls back to an empty iterable so the loops below run zero times and an empty list
            // is returned.
            runningAppProcesses = EmptyItems.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj : runningAppProcesses) {
            // Null entries are dropped here so the casts in the next loop never see null.
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        ArrayList sameUid = new ArrayList();
        for (Object obj2 : arrayList) {
            if (((ActivityManager.RunningAppProcessInfo) obj2).uid == uid) {
                sameUid.add(obj2);
            }
        }
        // The capacity is only a sizing hint; the list still grows to hold every same-uid process.
        ArrayList processes = new ArrayList(CollectionUtils.sizeOrDefault(sameUid, 10));
        for (Object obj3 : sameUid) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) obj3;
            String infoProcessName = runningAppProcessInfo.processName;
            int pid = runningAppProcessInfo.pid;
            int importance = runningAppProcessInfo.importance;
            // A process counts as main when its name equals the application's process name. For
            // example, "app" is main, while "app:remote" is not.
            boolean isMainProcess = ObjectUtils.areEqual(runningAppProcessInfo.processName, processName);
            processes.add(new ProcessInfo(pid, infoProcessName, isMainProcess, importance));
        }
        return processes;
    }

    /**
     * Searches getAppProcesses for the entry whose pid equals Process.myPid(). If none matches,
     * for example when ActivityManager returned nothing, it builds an entry with isMainProcess
     * false and importance 0.
     */
    public static ProcessInfo getCurrentProcess(Context context) {
        Object next;
        int myPid = android.os.Process.myPid();
        Iterator it = getAppProcesses(context).iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((ProcessInfo) next).pid == myPid) {
                break;
            }
        }
        if (next == null) {
            int sdkInt = Build.VERSION.SDK_INT;
            String name;
            // Above SDK 33 the name comes from Process.myProcessName(). From 28 to 33 it comes
            // from Application.getProcessName(). Below 28, or when that returns null, it comes
            // from ProcessNames, and is an empty string if that is null too.
            if (sdkInt > 33) {
                name = android.os.Process.myProcessName();
            } else if (sdkInt < 28 || (name = Application.getProcessName()) == null) {
                name = ProcessNames.getProcessName();
                if (name == null) {
                    name = "";
                }
            }
            return new ProcessInfo(myPid, name, false, 0);
        }
        return (ProcessInfo) next;
    }

    public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = activity.getOnBackInvokedDispatcher();
        return onBackInvokedDispatcher;
    }

    /**
     * Registers the callback at priority 0, the dispatcher's default priority. Both arguments must
     * really be an OnBackInvokedDispatcher and an OnBackInvokedCallback, or the casts throw
     * ClassCastException.
     */
    public static void registerBackCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(0, (OnBackInvokedCallback) callback);
    }

    /**
     * Expects the same dispatcher and callback pair that was given to registerBackCallback, under
     * the same cast requirement.
     */
    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }

    /**
     * Looks up this app's own package with no extra flags, using the PackageInfoFlags overload.
     * NameNotFoundException from PackageManager propagates to the caller.
     */
    public static PackageInfo getPackageInfo(PackageManager packageManager, Context context) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
    }

    /**
     * Uses the typed overload, which checks the stored value against cls. It returns null when the
     * key is absent; the three reads below behave the same way.
     */
    public static Object getParcelable(Bundle bundle, String key, Class cls) {
        return bundle.getParcelable(key, cls);
    }

    public static ArrayList getParcelableList(Bundle bundle, String key, Class cls) {
        return bundle.getParcelableArrayList(key, cls);
    }

    public static Object getParcelableExtra(Intent intent, String name, Class cls) {
        return intent.getParcelableExtra(name, cls);
    }

    public static Serializable getSerializableExtra(Intent intent, String name, Class cls) {
        return intent.getSerializableExtra(name, cls);
    }

    /**
     * Reads the camera's recommended 10-bit dynamic range profile and maps that long value through
     * DynamicRangeProfiles.PROFILES. Returns null when the camera reports no recommendation.
     */
    public static DynamicRange findDynamicRangeProfile(CameraInfoCompat characteristics) {
        Long l = (Long) characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE);
        if (l != null) {
            return (DynamicRange) DynamicRangeProfiles.PROFILES.get(Long.valueOf(l.longValue()));
        }
        return null;
    }

    /**
     * Returns the photo picker's selection cap when PhotoPicker says the limit can be queried.
     * Otherwise it returns Integer.MAX_VALUE, which imposes no practical cap.
     */
    public static int getMaxPickImages() {
        if (PhotoPicker.isLimitAvailable()) {
            return MediaStore.getPickImagesMaxLimit();
        }
        return Integer.MAX_VALUE;
    }

    public static Serializable getScanConfiguration(Bundle bundle) {
        // Reads the "scanConfiguration" entry typed as ScanConfiguration; the result is null when
        // the bundle lacks the key.
        return bundle.getSerializable("scanConfiguration", ScanConfiguration.class);
    }
}
