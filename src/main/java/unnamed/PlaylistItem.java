/*
 * Plain mutable holder with no behaviour of its own; its public fields are filled by whoever reads
 * the message.
 */
package unnamed;

// One song of a setlist as the leader sends it (id 111): the keys a follower matches it by
public final class PlaylistItem {
    public String title;
    public String subtitle;
    public int id;
    public int version;
    public String filePath;
    public int orderIndex;
    public String notes;
    public String keywords;
}
