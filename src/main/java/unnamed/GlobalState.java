package unnamed;

/**
 * Holds process-wide static state. lock is a single shared monitor object.
 */
public abstract class GlobalState {

    public static boolean flag;

    public static int counter;

    public static java.text.Collator collator;

    public static final Object lock = new Object();

}
