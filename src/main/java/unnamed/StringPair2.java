package unnamed;

import java.util.Arrays;

public final class StringPair2 {
    public final String first;
    public final String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class comparison keeps subclasses from comparing equal to this type.
        if (obj == null || !obj.getClass().equals(StringPair2.class)) {
            return false;
        }
        StringPair2 pair = (StringPair2) obj;
        // Identity check first lets two null fields match; a null first with a non-null other
        // throws NullPointerException.
        return (this.first == pair.first || this.first.equals(pair.first))
                && (this.second == pair.second || this.second.equals(pair.second));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.first, this.second});
    }

    @Override
    public String toString() {
        return ToStringHelper.defaultStyle.reflectionToString(this, false);
    }
}
