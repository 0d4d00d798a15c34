/*
 * Abstract and field-only, so nothing is created from it; every setting is a static field read and
 * written in place. Until preferences are loaded, stopAudioOnBack and nativeAudio are true,
 * crossfadeSeconds is 5 and the rest are false or 0.
 */
package unnamed;

/**
 * Audio playback settings, held in static fields; PreferenceLoader fills the stored ones.
 */
public abstract class AudioPlaybackSettings {
    public static boolean stopAudioOnBack = true;
    public static boolean showPlaybackOnPage;
    public static boolean playAudioInBackground;
    public static boolean playMetronomeInBackground;
    public static boolean crossfadeEnabled;
    public static int crossfadeSeconds = 5;
    public static boolean nativeAudio = true;
    public static boolean preallocateAudioResources;
    /** 0 never, 1 in performance mode, 2 always: when audio is turned off. */
    public static int audioMode;
    public static boolean audioDisabled;
    public static boolean fastRelease;
    public static boolean syncTempo;
    public static int panMenuOption;
    /** Whether the reader's caption holds the playing track's title. */
    public static boolean showTrackInCaption;
}
