package unnamed;

/**
 * Direction of a sort. The list code keeps this as the boolean AppFlags.ascending.
 */
public enum SortOrder
{
    ASCENDING,
    DESCENDING
}
