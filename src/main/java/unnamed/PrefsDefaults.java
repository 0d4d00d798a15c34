/*
 * Builds one shared default SettingsHolder when the class loads, from a builder seeded with level
 * 2, index 0, a standard ValueFormatter, enabled set to true and the standard color range.
 */
package unnamed;

public final class PrefsDefaults {
    public static final SettingsHolder DEFAULT_SETTINGS;

    static {
        ValueFormatter defaultRange = new ValueFormatter(RangeKind.STANDARD, ScaleKind.STANDARD, 0);
        TargetBuilder builder = (TargetBuilder) new MultiTypeWrapper(27).wrapped;
        builder.put(LayoutKeys.LEVEL, 2);
        builder.put(ParamKeys.INDEX, 0);
        builder.put(ParamKeys.FORMATTER, defaultRange);
        builder.put(LayoutKeys.ENABLED, Boolean.TRUE);
        builder.put(RangeKeys.RANGE, ColorRange.STANDARD);
        DEFAULT_SETTINGS = new SettingsHolder(SettingsBuilder.from(builder));
    }
}
