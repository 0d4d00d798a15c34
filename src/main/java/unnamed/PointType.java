/*
 * Three point classifications: endpoint, feature and other.
 */
package unnamed;

public enum PointType
{
    ENDPOINT, FEATURE, OTHER
}
