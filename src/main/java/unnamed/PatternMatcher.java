/*
 * Wraps a compiled regex. A null pattern is rejected at construction with a NullPointerException,
 * and the object prints as the pattern's own text.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class PatternMatcher extends AbstractBase implements Serializable {
	public final Pattern pattern;

	public PatternMatcher(Pattern paramPattern) {
		super(0);
		this.pattern = (Pattern) Preconditions.checkNotNull(paramPattern);
	}

	@Override
	public final String toString() {
		return this.pattern.toString();
	}
}
