/*
 * Static holder for one shared default ConfigOptions instance and a flag saying whether settings
 * were loaded.
 */
package unnamed;

public abstract class SettingsHolder {
    public static ConfigOptions defaults = new ConfigOptions(null, null, null, null, null, null, null, null, null, null, 8191);
    public static boolean loaded;
}
