/*
 * Five states, declared from UNKNOWN to LOCKED; ordinals follow this order.
 */
package unnamed;

public enum AwbState {
    UNKNOWN,
    INACTIVE,
    METERING,
    CONVERGED,
    LOCKED;

}
