/*
 * Guava Converter between the names and the constants of one enum class. Forward conversion uses
 * Enum.valueOf and backward conversion returns name(). Two converters are equal when they target
 * the same enum class.
 */
package unnamed;

import com.google.common.base.Converter;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class EnumNameConverter extends Converter implements Serializable {
    public final Class enumType;

    public EnumNameConverter(Class enumClass) {
        // Preconditions.checkNotNull rejects a null class at construction.
        this.enumType = Preconditions.checkNotNull(enumClass);
    }

    @Override
    public final Object doBackward(Object obj) {
        return ((Enum) obj).name();
    }

    @Override
    public final Object doForward(Object obj) {
        // An unknown name makes Enum.valueOf throw IllegalArgumentException. Guava's Converter
        // passes null through without calling this method.
        return Enum.valueOf(this.enumType, (String) obj);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof EnumNameConverter) {
            return this.enumType.equals(((EnumNameConverter) obj).enumType);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.enumType.hashCode();
    }

    @Override
    public final String toString() {
        return "Enums.stringConverter(" + this.enumType.getName() + ".class)";
    }
}
