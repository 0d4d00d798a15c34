/*
 * Runs one of four jobs chosen by taskId. Job 0 copies a locale into the platform's per-app locale
 * setting on API 33 and later, using the enabled state of the AppLocalesMetadataHolderService
 * component as its done marker, then sets AppLocaleManager.localesSynced. Job 1 hands job 2 to a
 * fresh single-thread executor, so ProfileLauncher.launch runs off the calling thread. Any other
 * id turns off PDF annotation editing in AppSettings and saves that choice.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleSetupTask implements Runnable {
    /**
     * Selects the branch of run: 0, 1 and 2 have their own jobs, and every other value falls to
     * the default branch.
     */
    public final int taskId;
    public final Context context;

    public LocaleSetupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 33 the whole locale step is skipped, but localesSynced is still set
                // after this if.
                if (sdkInt >= 33) {
                    Context ctx = context;
                    ComponentName serviceName =
                            new ComponentName(ctx, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = ctx.getPackageManager();
                    // Once the component is enabled, which this block does at its end, later runs
                    // skip the block, so the locale is written at most once while the component
                    // stays enabled.
                    if (pm.getComponentEnabledSetting(serviceName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleList2 currentLocales;
                        if (sdkInt >= 33) {
                            SmallArraySet activeManagers = AppLocaleManager.activeManagers;
                            SmallArraySetIterator it = new SmallArraySetIterator(activeManagers);
                            Object localeManagerService;
                            // Uses the locale service of the first live manager that still has a context
                            while (true) {
                                if (it.hasNext()) {
                                    AppLocaleManager manager = (AppLocaleManager) ((WeakReference) it.next()).get();
                                    // Entries are weak references, so a manager that has been
                                    // collected comes back null and is passed over.
                                    if (manager == null) {
                                        continue;
                                    }
                                    Context ctx2 = ((AppLocaleManagerImpl) manager).context;
                                    if (ctx2 == null) {
                                        continue;
                                    }
                                    localeManagerService = ctx2.getSystemService("locale");
                                } else {
                                    // No usable manager was found, which leads to the empty list
                                    // below and so to the tag from SystemLocaleReader being
                                    // applied.
                                    localeManagerService = null;
                                }
                                break;
                            }
                            if (localeManagerService != null) {
                                LocaleList platformLocales = LocaleManagerHelper.getLocales(localeManagerService);
                                currentLocales = new LocaleList2(new LocaleListWrapper(platformLocales));
                            } else {
                                currentLocales = LocaleList2.EMPTY;
                            }
                        } else {
                            currentLocales = AppLocaleManager.currentLocales;
                            if (currentLocales == null) {
                                currentLocales = LocaleList2.EMPTY;
                            }
                        }
                        // An empty list means the platform holds no app locales yet; only then is
                        // the tag from SystemLocaleReader pushed, so a locale list the platform
                        // already holds is left in place.
                        if (currentLocales.wrapper.list.isEmpty()) {
                            String systemLocaleTag = SystemLocaleReader.getSystemLocaleTag(ctx);
                            Object localeManagerSvc = ctx.getSystemService("locale");
                            // If the locale service is unavailable nothing is written, yet the
                            // component is still enabled below.
                            if (localeManagerSvc != null) {
                                LocaleList targetLocales = LocaleTagConverter.fromTag(systemLocaleTag);
                                LocaleManagerHelper.setApplicationLocales(localeManagerSvc, targetLocales);
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the component state
                        // changes.
                        pm.setComponentEnabledSetting(serviceName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                AppLocaleManager.localesSynced = true;
                break;
            }
            case 1: {
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                // Zero core threads and a zero keep-alive let the single worker thread end as soon
                // as the unbounded queue is drained.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, workQueue);
                executor.execute(new LocaleSetupTask(context, 2));
                break;
            }
            case 2:
                ProfileLauncher.launch(context, new ProfileOptions(),
                        ProfileLauncher.DEFAULT_CALLBACK, false);
                break;
            // Any id other than 0, 1 or 2 lands here; the in-memory flag is changed first and then
            // stored under the edit_pdf_annotations key.
            default:
                AppSettings.annotationsEnabled = false;
                Settings.persist(context, "edit_pdf_annotations", false);
                break;
        }
    }
}
