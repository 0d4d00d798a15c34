/*
 * A single-method callback that takes the changed file and the applied flag.
 */
package unnamed;

/** Told when a text file's transposition changed; applied is true once the dialog's change is kept. */
public interface TransposeCallback {
    void onTransposeChanged(PdfDocumentState file, boolean applied);
}
