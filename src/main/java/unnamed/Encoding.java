/*
 * Value object holding a non-null encoding name; equality, hash code and text form all come from
 * that name alone.
 */
package unnamed;

public final class Encoding {
    public final String name;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Encoding)) {
            return false;
        } else {
            String otherName = ((Encoding) other).name;
            return this.name.equals(otherName);
        }
    }

    public int hashCode() {
        // Equal names give equal hashes, so XOR with a fixed constant keeps the equals contract.
        return this.name.hashCode() ^ 0xf4243;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Encoding{name=\"").append(this.name).append('"');
        builder.append('}');
        return builder.toString();
    }

    public Encoding(String name) {
        super();
        if (name == null) {
            // A null name throws NullPointerException here, with the message "name is null".
            java.util.Objects.requireNonNull(name, "name is null");
            throw (RuntimeException) null;
        } else {
            this.name = name;
        }
    }
}
