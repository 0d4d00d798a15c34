/*
 * Checked exception that carries only a message describing a parse failure.
 */
package unnamed;

public final class ParseFailureException extends Exception {

    public ParseFailureException(String message) {
        super(message);
    }

}
