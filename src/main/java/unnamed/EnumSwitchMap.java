package unnamed;

// Maps TargetKind constants to the case numbers of switch statements.
public abstract class EnumSwitchMap {
    /**
     * Indexed by ordinal. An entry of 0 means the constant has no case.
     */
    public static final int[] $SwitchMap$unnamed$TargetKind = new int[TargetKind.values().length];

    static {
        // A missing constant leaves its entry at 0, so it goes to the default case.
        try {
            $SwitchMap$unnamed$TargetKind[TargetKind.ENDPOINT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$TargetKind[TargetKind.FEATURE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
