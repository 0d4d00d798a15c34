/*
 * Three optimisation choices; the lowercase constant names are also the spellings that name()
 * returns.
 */
package unnamed;

public enum OptimizeMode
{
    auto, optimizeQuality, optimizeSpeed
}
