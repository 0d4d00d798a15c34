package unnamed;

/**
 * Extra content a screen can hang on its action bar controller.
 */
public interface ActionBarExtension {
}
