package unnamed;

import java.text.Collator;

/**
 * Holds process-wide static state. lock is a single shared monitor object.
 */
public abstract class GlobalState {

    public static boolean flag;

    public static int counter;

    public static final Object lock = new Object();

    /** Compares titles in the app's language; LocaleSettings builds it. */
    public static Collator collator;

    /** Shows English as the alternate (en-BZ) English. */
    public static boolean altEnglishEnabled;

}
