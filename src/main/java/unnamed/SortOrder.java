package unnamed;

/**
 * Direction of a sort. The list code keeps this as the boolean AppFlags.sortSongsAscending.
 */
public enum SortOrder
{
    ASCENDING,
    DESCENDING
}
