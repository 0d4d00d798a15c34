package unnamed;

public abstract class DefaultSettings {
    /**
     * Shared instance built once at class load; callers that change its fields change the defaults
     * for all users.
     */
    public static final AutoScrollSettings defaultConfig;

    static {
        AutoScrollSettings settings = new AutoScrollSettings();
        // Both turn times start at -1, distinct from the real 2000 and 8000 defaults.
        settings.firstPageTurnTime = -1;
        settings.lastPageTurnTime = -1;
        settings.autoScrollMode = 0;
        settings.pageTurnTime = 2000;
        settings.pageGlideTime = 8000;
        settings.countInBeats = 3;
        settings.countInTime = 1000;
        settings.tapShadowDecay = 20;
        settings.enabled = false;
        settings.offset = 0;
        defaultConfig = settings;
    }
}
