package com.quabevel.mobilesheetspro.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.quabevel.mobilesheetsfree.R;

import java.util.List;

import unnamed.LocaleSettings;
import unnamed.LoggingToggleClickListener;
import unnamed.PreferenceChangeHandler;

/**
 * The settings screen: a list of pages, each a fragment over the default preferences, so a change
 * is stored as soon as it is made. The screen that opened it applies the stored settings again
 * when it returns.
 */
public class SettingsActivity extends PreferenceActivity {

    /** The settings screen while it is open, else null. */
    public static SettingsActivity mSettingsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSettingsActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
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
        return Prefs1Fragment.class.getName().equals(fragmentName)
                || Prefs3Fragment.class.getName().equals(fragmentName);
    }

    /**
     * Applies the chosen language and rebuilds the screen in it; the choice is then stored.
     */
    public boolean handleLanguageChange(Preference preference, Object newValue) {
        LocaleSettings.setLanguage(this, (String) newValue);
        recreate();
        return true;
    }

    /** General page; tapping the version three times turns logging on or off. */
    public static class Prefs1Fragment extends PreferenceFragment {
        public int clickCount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_general);
            Preference version = findPreference("app_version");
            try {
                version.setSummary(getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version.setOnPreferenceClickListener(new LoggingToggleClickListener(this));
        }
    }

    /** Display page: the app's language. */
    public static class Prefs3Fragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_display);
            findPreference("language").setOnPreferenceChangeListener(
                    new PreferenceChangeHandler(2, this, mSettingsActivity));
        }
    }
}
