// Stand-in for Samsung's device feature table (com.samsung.android.feature.SemFloatingFeature); off a Samsung device no feature is present.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature instance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return instance;
    }

    public boolean getBoolean(String name) {
        return false;
    }

    public String getString(String name, String defaultValue) {
        return defaultValue;
    }
}
