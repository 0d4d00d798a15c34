/*
 * Supplies a ResultData on demand through its single method.
 */
package unnamed;

public interface ResultProvider {
    ResultData provideResult();
}
