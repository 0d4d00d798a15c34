/*
 * Mutable holder of three ints; both constructors leave every field at zero.
 */
package unnamed;

public final class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple(){
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }

    public IntTriple(int ignored) {}
}
