/*
 * Builds four read-only EnumSets of AfState, AwbState and AeState values once, in a static
 * initializer, so callers can test whether a state belongs to a group.
 */
package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/*
 * Sets of 3A states that count as focused, locked or converged.
 */
public abstract class CameraStates {

	public static final Set<AfState>	AF_FOCUSED_STATES;
	public static final Set<AwbState>	AWB_CONVERGED_STATES;
	public static final Set<AeState>	AE_PRECAPTURE_STATES;
	public static final Set<AeState>	AE_CONVERGED_STATES;

	static {
		// Includes the NOT_FOCUSED states, so being in this set does not mean focus succeeded.
		AF_FOCUSED_STATES = Collections.unmodifiableSet(
			EnumSet.of(
				AfState.PASSIVE_FOCUSED,
				AfState.PASSIVE_NOT_FOCUSED,
				AfState.LOCKED_FOCUSED,
				AfState.LOCKED_NOT_FOCUSED
			)
		);

		AWB_CONVERGED_STATES = Collections.unmodifiableSet(
			EnumSet.of(
				AwbState.CONVERGED,
				AwbState.UNKNOWN
			)
		);

		AE_PRECAPTURE_STATES = Collections.unmodifiableSet(
			EnumSet.of(
				AeState.CONVERGED,
				AeState.FLASH_REQUIRED,
				AeState.UNKNOWN
			)
		);

		// Copying first is required because AE_PRECAPTURE_STATES is already wrapped unmodifiable;
		// removing FLASH_REQUIRED and UNKNOWN from its three members leaves only CONVERGED.
		EnumSet<AeState> converged = EnumSet.copyOf(AE_PRECAPTURE_STATES);

		converged.remove(AeState.FLASH_REQUIRED);
		converged.remove(AeState.UNKNOWN);

		AE_CONVERGED_STATES = Collections.unmodifiableSet(converged);
	}

}
