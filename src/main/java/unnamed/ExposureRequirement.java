/*
 * After the base apply, fills a ContextHolder from the config's VALUE_OPTION when that option is
 * present, maps the holder's value as an OptionBundle, and adds the result to the output as one
 * ResultEntry.
 */
package unnamed;

public final class ExposureRequirement extends Action2 {

	public static final ExposureRequirement INSTANCE =
		new ExposureRequirement();

	@Override
	public final void apply(
		ConfigMap cfg,
		ResultBuilder out
	) {
		super.apply(cfg, out);

		ContextHolder h = new ContextHolder(
			6
		);

		if (cfg.containsOption(ConfigMap.VALUE_OPTION)) {
			Converters.convert(
				(Integer) cfg.retrieveOption(
					ConfigMap.VALUE_OPTION
				),
				h
			);
		}

		out.add(
			new ResultEntry(
				Mappers.from(
					(OptionBundle) h.value
				),
				8
			)
		);
	}
	
}
