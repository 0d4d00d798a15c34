/*
 * Holds only the ready flag, which isReady returns; other code sets it.
 */
package unnamed;

/**
 * Page thumbnails of the reader toolbar; ready once they are all loaded.
 */
public final class ThumbnailCache {
    public boolean ready;

    public boolean isReady() {
        return ready;
    }
}
