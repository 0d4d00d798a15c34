/*
 * A single static flag, false until set elsewhere.
 */
package unnamed;

/** Audio-related reader settings: resetScoreText clears the score caption for songs without chords. */
public final class AudioSettings {
    public static boolean resetScoreText;
}
