/*
 * Implementations receive the library to delete from together with each group in turn.
 */
package unnamed;

/**
 * Deletes one group of a batch from the library; answers whether it was deleted.
 */
public interface ItemDeleter {
    boolean delete(SongLibrary library, SortableSongList item);
}
