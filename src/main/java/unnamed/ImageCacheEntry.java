/*
 * Holds an untyped list of the images stored under one cache key.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The images ImageCache.shared keeps under one key.
 */
public final class ImageCacheEntry {
    public final ArrayList images = new ArrayList();
}
