package unnamed;

import java.util.EnumSet;
import java.util.stream.Collector;

public final class EnumSetCollectors {
    public static final Collector toEnumSet;

    static {
        // Reading the field makes sure the Guava collector holder is initialised first.
        Collector baseCollector = com.google.common.collect.r.a;
        toEnumSet = Collector.of(new EnumSetSupplier(1), new EnumSetAccumulator(2), new EnumSetCombiner(2), new EnumSetFinisher(14), Collector.Characteristics.UNORDERED);
    }

    public EnumSet flags;
}
