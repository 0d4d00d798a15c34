/*
 * One-method callback; whoever implements it merges its separately drawn layer onto the page each
 * time flush is called.
 */
package unnamed;

/**
 * What an annotation draws into besides the canvas: the page view calls back flush once a shape
 * drawn through its own layer is done, so the layer is merged onto the page.
 */
public interface DrawContext {
    void flush();
}
