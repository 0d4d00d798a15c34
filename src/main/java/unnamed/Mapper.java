package unnamed;

/**
 * Maps (transforms/converts) one object to another.
 */
public interface Mapper<X, Y> {

  /**
   * Maps an object to another object.
   *
   * @param source The source object
   * @return The transformed object
   */
  Y apply(X source);

}
