/*
 * Abstract base that keeps one AppContext, checked before assignment, in a public final field for
 * subclasses.
 */
package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

public abstract class BaseContextHolder
{

    public BaseContextHolder(AppContext context)
    {
        ArgumentChecks.checkNotNull(context, "context");
        appcontext = context;
    }

	/**
	 * Collections.EMPTY_MAP is immutable, so any put on this shared map throws
	 * UnsupportedOperationException.
	 */
	public static final Map defaultMetaData = Collections.EMPTY_MAP;

	static
	{
		Collections.unmodifiableSet(EnumSet.noneOf(RecordingMode.class));
	}

    public final AppContext appcontext;
}
