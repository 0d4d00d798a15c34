package unnamed;

// CSS length units
public enum DimensionUnit {
    px,
    em,
    ex,
    in,
    cm,
    mm,
    pt,
    pc,
    /**
     * Named percent because % cannot be an enum constant name.
     */
    percent,
}
