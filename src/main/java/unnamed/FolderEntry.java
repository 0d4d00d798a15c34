/*
 * Mutable holder of a chosen folder's name and path, with no logic.
 */
package unnamed;

/**
 * A cloud folder chosen as a target: its name and its path (or id, for services that address
 * folders by id).
 */
public final class FolderEntry {
    public String name;
    public String path;
}
