/*
 * Holds app settings and shared state in static fields and keeps the app locale in step with them.
 * setLanguage maps a language name to appLocale and resets and sets languageFlag and
 * altEnglishActive. It then calls refreshLocale, which makes appLocale the JVM default, pushes it
 * into the context's resources and rebuilds GlobalState.collator. getLocale returns Locale.ENGLISH
 * while altEnglishActive is set, so the collator uses plain English even when the resources get
 * en-BZ. The other helpers pick a store intent, set bits in refreshFlags and check whether PDF
 * rendering can be used.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.LocaleList;
import android.provider.Settings;

import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public abstract class LocaleSettings {
    public static long lastTimestamp;
    public static int textSize = 14;
    public static boolean autoSave = true;
    public static String lastPath = "";
    public static boolean firstRun;
    public static String lastQuery = "";
    public static String lastFolder = "";
    public static boolean confirmDelete = true;
    public static String databaseName = "mobilesheets.db";
    public static String storagePath;
    public static String backupPath;
    public static String exportPath;
    public static int sortOrder;
    /**
     * setLanguage sets this when it chooses en-BZ and clears it at the start of each call. While
     * it is true, getLocale returns Locale.ENGLISH instead of appLocale.
     */
    public static boolean altEnglishActive;
    public static String versionName = "";
    public static String storeName = "";
    /**
     * canRenderPdf allows rendering only when this is 0 and the PDF library has loaded.
     */
    public static int pdfRenderer;
    public static int refreshFlags;
    public static boolean fullScreen;
    public static boolean keepScreenOn;
    public static float zoomStep = 0.1F;
    public static boolean showPageNumbers = true;
    public static int pageMode = 1;
    public static int orientation;
    public static boolean darkMode;
    public static boolean nightFilter;
    public static boolean lowMemory;
    public static boolean animations = true;
    public static boolean useTabs;
    public static boolean isTablet;
    public static boolean isPro;
    public static boolean debugMode;
    public static boolean showToolbar = true;
    public static boolean showStatusBar = true;
    /**
     * setLanguage clears this at the start of each call and then sets it for most named languages;
     * the cases that leave it false are listed there.
     */
    public static boolean languageFlag;
    public static boolean smoothScroll = true;
    public static boolean cropPages;
    public static boolean halfPageTurn;
    public static int columns = 1;
    public static int quality = 80;
    public static ArrayList recentItems = new ArrayList<>();
    public static final Locale LOCALE = new Locale("en", "US");
    public static Locale defaultLocale;
    /**
     * Both defaultLocale and appLocale start as the JVM default locale captured at class load.
     */
    public static Locale appLocale = LocaleSettings.defaultLocale = Locale.getDefault();
    public static int launchCount = 0;
    public static boolean licenseChecked = false;
    public static boolean trialMode = false;

    // Settings PreferenceLoader reads, and state the screens share.
    public static boolean isTrial;
    public static String importPath = "";
    public static String databasePath = "";
    public static String localeCode = "";
    public static boolean isInitialized;
    public static boolean isMigrated;
    public static int versionCode = 1;
    public static long lastSyncTime;
    public static int listTextSize = 14;
    public static boolean showHints = true;
    public static String currentFolder = "";
    public static int pageCount = 1;
    public static int density = 1;
    public static int colorScheme;
    public static float wheelScrollAmount = 0.1F;
    public static boolean mouseButtonsEnabled;
    public static boolean swapMouseButtons;
    public static boolean mouseUsesPager;
    public static boolean stylusHoverEnabled = true;
    public static boolean faceGesturesEnabled;
    public static int cameraResolution = 1;
    public static int frameInterval = 80;
    public static boolean disableGpu;
    public static boolean sortAscending;
    public static boolean isRecording;
    public static boolean enableAudio = true;
    public static boolean hasStorageAccess;
    public static boolean hasLicense;
    public static boolean useCommaDecimal;
    public static boolean enableVideo;
    public static boolean isOffline;
    public static boolean isLiteVersion;
    public static boolean isMetronomeOn;
    public static boolean isDarkTheme;
    public static boolean forceEnglish;
    public static boolean enabled;
    public static int loadState;
    public static ArrayList recentFiles = new ArrayList<>();

    /**
     * Forces US English on the JVM default and the activity's resources without changing appLocale
     * or altEnglishActive, so a later refreshLocale restores appLocale. An existing collator is
     * kept, even if it was built for an earlier locale; only a missing one is created for
     * Locale.US. Strength 0 is Collator.PRIMARY, which compares base letters and ignores case and
     * accent differences.
     */
    public static void applyUsLocale(HostActivity activity) {
        Locale locale = Locale.US;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        if (GlobalState.collator == null) {
            GlobalState.collator = Collator.getInstance(locale);
            GlobalState.collator.setStrength(0);
        }
    }

    /**
     * Example: after choosing English with alternate English on, appLocale is en-BZ but this
     * returns Locale.ENGLISH.
     */
    public static Locale getLocale() {
        if (altEnglishActive) {
            return Locale.ENGLISH;
        }
        return appLocale;
    }

    public static Intent getStoreIntent(Context context) {
        if (storeName.equals(context.getString(com.quabevel.mobilesheetsfree.R.string.amazon_store))) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.example.app"));
            return intent;
        }
        if (storeName.equals(context.getString(com.quabevel.mobilesheetsfree.R.string.quabevel_store))) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://shop.example/"));
            return intent;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.example.app"));
        return intent;
    }

    /**
     * Applies appLocale as the default and to the resources; the collator is rebuilt only when
     * asked to, or when none exists yet.
     */
    public static void refreshLocale(Context context, boolean resetCollator) {
        // The JVM default and the resources both use appLocale, not getLocale, so the resources
        // get en-BZ while altEnglishActive is set. The default is set before the resources are
        // updated.
        Locale.setDefault(appLocale);
        Configuration configuration = new Configuration();
        configuration.setLocale(appLocale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // With resetCollator false, an existing collator survives unchanged. setLanguage always
        // passes true, so every language change rebuilds it.
        if (!resetCollator && GlobalState.collator != null) {
            return;
        }
        // Built from getLocale, so it is Locale.ENGLISH rather than en-BZ while altEnglishActive
        // holds.
        GlobalState.collator = Collator.getInstance(getLocale());
        GlobalState.collator.setStrength(0);
    }

    public static boolean setLanguage(Context context, String language) {
        // The fallback locale comes from Resources.getSystem, which reflects the device setting
        // rather than any locale this class has already applied to the app's resources.
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        boolean changed = false;
        Locale systemLocale = locales.get(0);
        // Both flags are cleared up front, so each case only sets what applies. The cases for ro,
        // pt-BR, ja, en, pt-PT, zh-CN and zh-TW leave languageFlag false.
        languageFlag = false;
        altEnglishActive = false;
        // language must be non-null. A non-empty name always ends in refreshLocale(context, true)
        // and returns changed, which each named case sets to true and the default case leaves
        // false.
        if (language.length() > 0) {
            // Example: "Deutsch" sets appLocale to Locale.GERMANY and languageFlag to true,
            // refreshes, and returns true.
            switch (language) {
                case "Rom\u00e2n\u0103":
                    appLocale = new Locale("ro", "");
                    changed = true;
                    break;
                case "T\u00fcrk\u00e7e":
                    appLocale = new Locale("tr", "TR");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Fran\u00e7ais":
                    appLocale = Locale.FRANCE;
                    languageFlag = true;
                    changed = true;
                    break;
                case "\u0420\u0443\u0441\u0441\u043a\u0438\u0439":
                    appLocale = new Locale("ru", "");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Portugu\u00eas":
                case "Portugu\u00eas (Brasil)":
                    appLocale = new Locale("pt", "BR");
                    changed = true;
                    break;
                case "Deutsch":
                    appLocale = Locale.GERMANY;
                    languageFlag = true;
                    changed = true;
                    break;
                case "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430":
                    appLocale = new Locale("uk", "");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Sloven\u010dina":
                    appLocale = new Locale("sk", "");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Norsk bokm\u00e5l":
                    appLocale = new Locale("nb", "NO");
                    languageFlag = true;
                    changed = true;
                    break;
                case "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac":
                case "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac":
                    appLocale = new Locale("el", "GR");
                    languageFlag = true;
                    changed = true;
                    break;
                case "\u65e5\u672c\u8a9e":
                    appLocale = Locale.JAPAN;
                    changed = true;
                    break;
                case "\ud55c\uad6d\uc5b4":
                    appLocale = new Locale("ko", "KR");
                    languageFlag = true;
                    changed = true;
                    break;
                case "English":
                    // With alternate English enabled, English maps to en-BZ and sets
                    // altEnglishActive, so the resources get en-BZ while getLocale still reports
                    // Locale.ENGLISH.
                    if (GlobalState.altEnglishEnabled) {
                        altEnglishActive = true;
                        appLocale = new Locale("en", "BZ");
                        changed = true;
                        break;
                    }
                    appLocale = Locale.ENGLISH;
                    changed = true;
                    break;
                case "Dansk":
                    appLocale = new Locale("da", "DK");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Suomi":
                    appLocale = new Locale("fi", "FI");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Espa\u00f1ol":
                    appLocale = new Locale("es", "ES");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Portugu\u00eas (Portugal)":
                    appLocale = new Locale("pt", "PT");
                    changed = true;
                    break;
                case "\u010ce\u0161tina":
                    appLocale = new Locale("cs", "CZ");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Nederlands":
                    appLocale = new Locale("nl", "NL");
                    languageFlag = true;
                    changed = true;
                    break;
                case "\u7b80\u4f53\u4e2d\u6587":
                    appLocale = new Locale("zh", "CN");
                    languageFlag = false;
                    changed = true;
                    break;
                case "\u7e41\u9ad4\u4e2d\u6587":
                    appLocale = new Locale("zh", "TW");
                    languageFlag = false;
                    changed = true;
                    break;
                case "Italiano":
                    appLocale = new Locale("it", "IT");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Polskie":
                    appLocale = new Locale("pl", "PL");
                    languageFlag = true;
                    changed = true;
                    break;
                case "Catal\u00e0":
                    appLocale = new Locale("ca", "");
                    languageFlag = true;
                    changed = true;
                    break;
                default:
                    {
                        // Unmatched names fall back to the system's first locale. An English one
                        // becomes en-BZ when alternate English is on. When it is off, an English
                        // locale becomes plain Locale.ENGLISH, so en-GB turns into en. Any other
                        // system language, such as fr-CA, is used as is.
                        appLocale = systemLocale;
                        String systemLanguage = systemLocale.getLanguage();
                        Locale english = Locale.ENGLISH;
                        if (systemLanguage.equals(english.getLanguage()) && GlobalState.altEnglishEnabled) {
                            altEnglishActive = true;
                            appLocale = new Locale("en", "BZ");
                            break;
                        }
                        if (!GlobalState.altEnglishEnabled && appLocale.getLanguage().equalsIgnoreCase("en")) {
                            altEnglishActive = false;
                            appLocale = english;
                        }
                        break;
                    }
            }
            // Runs for matched and unmatched names alike, so the collator always matches the
            // locale just chosen.
            refreshLocale(context, true);
            return changed;
        }
        // An empty name keeps appLocale and only changes it between en-BZ and plain English,
        // depending on the alternate English setting.
        String currentLanguage = appLocale.getLanguage();
        Locale english = Locale.ENGLISH;
        if (currentLanguage.equals(english.getLanguage()) && GlobalState.altEnglishEnabled) {
            altEnglishActive = true;
            appLocale = new Locale("en", "BZ");
            refreshLocale(context, true);
        } else if (!GlobalState.altEnglishEnabled && appLocale.getLanguage().equalsIgnoreCase("en")) {
            altEnglishActive = false;
            appLocale = english;
            refreshLocale(context, true);
        }
        // When appLocale isn't English, neither branch above refreshes. This still makes sure a
        // collator exists, built from getLocale.
        if (GlobalState.collator == null) {
            GlobalState.collator = Collator.getInstance(getLocale());
            GlobalState.collator.setStrength(0);
        }
        // The empty-name path returns true whether or not anything changed.
        return true;
    }

    /**
     * refreshFlags is a bit set; each setter ORs in one bit and never clears any.
     */
    public static void markMetadataDirty() {
        refreshFlags |= 4;
    }

    public static void markContentDirty() {
        // The bits combine: starting from 0, markContentDirty followed by markLayoutDirty leaves
        // refreshFlags at 9 (1 | 8).
        refreshFlags |= 1;
    }

    public static void markLayoutDirty() {
        refreshFlags |= 8;
    }

    public static boolean canRenderPdf() {
        // Both conditions must hold; a nonzero pdfRenderer or an unloaded library returns false.
        return pdfRenderer == 0 && PdfRenderLibrary.loaded;
    }

    /**
     * Opens the system's language settings.
     */
    public static Intent createSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_LOCALE_SETTINGS);
    }
}
