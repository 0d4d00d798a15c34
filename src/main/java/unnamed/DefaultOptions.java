/*
 * Builds the shared default ConfigMap once, when the class is first loaded. A ConfigBuilder's
 * MutableOptions receives six entries: surface occupancy priority 4, STILL_CAPTURE capture type,
 * target aspect ratio 0, a ResolutionSelector built from RATIO_4_3_FALLBACK and HIGHEST_AVAILABLE,
 * output format 0, and SDR input dynamic range. The filled options are then wrapped through
 * OptionsBundle.from.
 */
package unnamed;

public final class DefaultOptions {
    public static final ConfigMap DEFAULTS;

    static {
        CaptureType captureType = CaptureType.STILL_CAPTURE;
        AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK;
        Integer zero = 0;
        ResolutionStrategy resolutionStrategy = ResolutionStrategy.HIGHEST_AVAILABLE;
        ResolutionSelector resolutionSelector = new ResolutionSelector(aspectRatioStrategy, resolutionStrategy, 0);
        ConfigBuilder builder = new ConfigBuilder(1);
        ConfigOption occupancyOption = UseCaseOptions.SURFACE_OCCUPANCY_PRIORITY;
        Integer occupancyPriority = 4;
        MutableOptions options = builder.options;
        options.insertOption(occupancyOption, occupancyPriority);
        options.insertOption(UseCaseOptions.CAPTURE_TYPE, captureType);
        options.insertOption(OutputOptions.TARGET_ASPECT_RATIO, zero);
        options.insertOption(OutputOptions.RESOLUTION_SELECTOR, resolutionSelector);
        options.insertOption(ConfigMap.OUTPUT_FORMAT, zero);
        options.insertOption(InputOptions.INPUT_DYNAMIC_RANGE, DynamicRange.SDR);
        // The inserts above all run before this line, so the wrapped options hold all six
        // defaults.
        DEFAULTS = new ConfigMap(OptionsBundle.from(options));
    }
}
