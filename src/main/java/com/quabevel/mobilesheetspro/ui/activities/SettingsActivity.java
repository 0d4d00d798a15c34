/*
 * Hosts the settings pages on a header list loaded from R.xml.settings_headers. Each header opens
 * one of the three fragment classes, and isValidFragment allows no others. Each page inflates its
 * XML, and showDefault fills in check boxes whose default depends on the device the first time
 * they appear. The static mSettingsActivity links the open screen to the language handler built in
 * Prefs3Fragment.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.quabevel.mobilesheetsfree.R;

import java.util.List;

import unnamed.LocaleSettings;
import unnamed.LoggingToggleClickListener;
import unnamed.PreferenceChangeHandler;
import unnamed.SdkVersion;

/**
 * The settings screen: a list of pages, each a fragment over the default preferences, so a change
 * is stored as soon as it is made, under the key, type and default that PreferenceLoader reads.
 * Entries on the storage, backup and pedal pages open those screens. The screen that opened it
 * applies the stored settings again when it returns.
 */
public class SettingsActivity extends PreferenceActivity {

    /** The settings screen while it is open, else null. */
    public static SettingsActivity mSettingsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so that pages created or restored during that call already
        // see this instance.
        mSettingsActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer instance stored here is
        // not cleared.
        if (mSettingsActivity == this) {
            mSettingsActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three classes may be loaded from a header; any other fragment name is
        // refused.
        return Prefs1Fragment.class.getName().equals(fragmentName)
                || Prefs3Fragment.class.getName().equals(fragmentName)
                || PageFragment.class.getName().equals(fragmentName);
    }

    /**
     * Applies the chosen language and rebuilds the screen in it; the choice is then stored.
     */
    public boolean handleLanguageChange(Preference preference, Object newValue) {
        LocaleSettings.setLanguage(this, (String) newValue);
        // Returning true after recreate still lets the preference store the new value, and the
        // rebuilt headers and pages use the new language.
        recreate();
        return true;
    }

    /**
     * A check box whose reader's default depends on the device: until it is stored, it shows and
     * stores the default the reader would use.
     */
    static void showDefault(PreferenceFragment page, String key, boolean readerDefault) {
        SharedPreferences prefs = page.getPreferenceManager().getSharedPreferences();
        // Once the key is stored, the stored choice wins and the default is never applied again.
        // The entry for the key must be a CheckBoxPreference for the cast to hold.
        if (!prefs.contains(key)) {
            ((CheckBoxPreference) page.findPreference(key)).setChecked(readerDefault);
        }
    }

    /** General page; tapping the version three times turns logging on or off. */
    public static class Prefs1Fragment extends PreferenceFragment {
        public int clickCount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_general);
            Preference version = findPreference("app_version");
            // If the package info is missing, the summary stays unset, but the version entry still
            // gets its click listener.
            try {
                version.setSummary(getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version.setOnPreferenceClickListener(new LoggingToggleClickListener(this));
            // Crash reports default to on unless LocaleSettings.useCommaDecimal is set.
            showDefault(this, "enable_crash_reports", !LocaleSettings.useCommaDecimal);
        }
    }

    /** Display page: the app's language. */
    public static class Prefs3Fragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_display);
            // The handler is given mSettingsActivity, so this page relies on the settings screen's
            // onCreate having already run.
            findPreference("language").setOnPreferenceChangeListener(
                    new PreferenceChangeHandler(2, this, mSettingsActivity));
            // Full screen defaults on from SDK 34, hiding the status bar only below 34, and
            // dimming it from 30. For example, on SDK 33 the first is off and the other two are
            // on.
            showDefault(this, "full_screen", SdkVersion.isAtLeast(34));
            showDefault(this, "hide_status_bar", SdkVersion.isBelow(34));
            showDefault(this, "dim_status_bar", SdkVersion.isAtLeast(30));
        }
    }

    /** The other pages, named by the header's "page" extra. */
    public static class PageFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The header's "page" argument picks the XML; a name not listed here loads the
            // autoscroll page.
            switch (getArguments().getString("page")) {
                case "reader":
                    addPreferencesFromResource(R.xml.prefs_reader);
                    break;
                case "overlays":
                    addPreferencesFromResource(R.xml.prefs_overlays);
                    break;
                case "library":
                    addPreferencesFromResource(R.xml.prefs_library);
                    // On when the low four bits of screenLayout exceed 2. For example, a value of
                    // 3 or 4 turns it on, and 1 or 2 leaves it off.
                    showDefault(this, "show_library_floating_toolbar",
                            (getResources().getConfiguration().screenLayout & 15) > 2);
                    break;
                case "import":
                    addPreferencesFromResource(R.xml.prefs_import);
                    break;
                case "storage":
                    addPreferencesFromResource(R.xml.prefs_storage);
                    break;
                case "backup":
                    addPreferencesFromResource(R.xml.prefs_backup);
                    break;
                case "input":
                    addPreferencesFromResource(R.xml.prefs_input);
                    break;
                case "midi":
                    addPreferencesFromResource(R.xml.prefs_midi);
                    break;
                case "audio":
                    addPreferencesFromResource(R.xml.prefs_audio);
                    break;
                default:
                    addPreferencesFromResource(R.xml.prefs_autoscroll);
                    break;
            }
        }
    }
}
