package unnamed;

public enum LengthUnit {
    px, pt, percent
}
