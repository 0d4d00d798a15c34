/*
 * Receives an image reader passed along from the previous link in a chain.
 */
package unnamed;

/**
 * Takes an image reader handed on from the one before it in a chain.
 */
public interface ForwardTarget {
    void forward(ImageReaderProxy reader);
}
