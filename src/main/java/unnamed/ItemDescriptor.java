/*
 * Holds one tab's settings keys, title, fragment class and default visibility as final fields, all
 * fixed at construction.
 */
package unnamed;

/**
 * Describes one library tab: the preference keys holding its position and visibility, its title
 * resource, the fragment class that shows it and whether it is visible by default.
 */
public final class ItemDescriptor {
    public final String indexKey;
    public final String visibleKey;
    public final int titleResourceId;
    public final Class fragmentClass;
    public final boolean defaultVisible;

    public ItemDescriptor(String indexKey, String visibleKey, int titleResourceId, Class fragmentClass, boolean defaultVisible) {
        this.indexKey = indexKey;
        this.visibleKey = visibleKey;
        this.titleResourceId = titleResourceId;
        this.fragmentClass = fragmentClass;
        this.defaultVisible = defaultVisible;
    }
}
