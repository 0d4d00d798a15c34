/*
 * Holds one AutoScrollSettings filled with fixed values in a static initializer and exposed as
 * defaultConfig.
 */
package unnamed;

public abstract class DefaultAutoScrollSettings {
    /**
     * Shared instance built once at class load; callers that change its fields change the defaults
     * for all users.
     */
    public static final AutoScrollSettings defaultConfig;

    static {
        AutoScrollSettings settings = new AutoScrollSettings();
        // The ids start at -1: the defaults belong to no stored row and no song.
        settings.id = -1;
        settings.songId = -1;
        settings.behavior = 0;
        settings.pauseDuration = 2000;
        settings.speed = 8000;
        settings.fixedDuration = 3;
        settings.songLengthDuration = 1000;
        settings.scrollPercent = 20;
        settings.scrollOnLoad = false;
        settings.timeBeforeScroll = 0;
        // The object is assigned only after every field is set, and class initialization ends
        // before any reader can reach defaultConfig.
        defaultConfig = settings;
    }
}
