/*
 * Adds no members of its own and only gives HandleBase a named subtype.
 */
package unnamed;

public interface Handle extends HandleBase {}
