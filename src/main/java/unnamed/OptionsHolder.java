/*
 * Abstract ValueProvider that shares one ObjectCreator, built with argument 2, as its default
 * options.
 */
package unnamed;

public abstract class OptionsHolder implements ValueProvider
{
    public static final ObjectCreator defaultOptions = new ObjectCreator(2);
}
