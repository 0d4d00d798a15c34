/*
 * Three scope constants, declared in order INDIVIDUAL, TEAM, OTHER.
 */
package unnamed;

public enum ItemScope {
    INDIVIDUAL,
    TEAM,
    OTHER
}
