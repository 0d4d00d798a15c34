/*
 * A single shared provider whose getTheme always returns the shared empty context.
 */
package unnamed;

public final class DefaultThemeProvider implements ThemeProvider {
    public static final DefaultThemeProvider INSTANCE = new DefaultThemeProvider();

    @Override
    public final ExecutionContext getTheme() {
        return EmptyContext.INSTANCE;
    }
}
