package unnamed;

/** Library lengths that Dimension's callers never build: a MeasureKind amount, and a ParsedLength. */
public final class MeasureLength {
    public final int kind;
    public Enum unit;
    public float value;

    public MeasureLength(MeasureKind measureKind, float f) {
        this.kind = 1;
        this.unit = measureKind;
        this.value = f;
    }

    /**
     * Unmatched units leave unit null, which makes toPixels throw.
     */
    public MeasureLength(ParsedLength parsedLength) {
        this.kind = 0;
        float f = parsedLength.value;
        this.value = f;
        switch (parsedLength.unit) {
            case px:
                this.unit = DimensionUnit.px;
                return;
            case em:
                this.unit = DimensionUnit.em;
                return;
            case ex:
                this.unit = DimensionUnit.ex;
                return;
            case in:
                this.unit = DimensionUnit.in;
                return;
            case cm:
                this.unit = DimensionUnit.cm;
                return;
            case mm:
                this.unit = DimensionUnit.mm;
                return;
            case pt:
                this.unit = DimensionUnit.pt;
                return;
            case pc:
                this.unit = DimensionUnit.pc;
                return;
            case percent:
                this.unit = DimensionUnit.percent;
                return;
            default:
                return;
        }
    }
}
