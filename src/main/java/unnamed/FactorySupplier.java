/*
 * A Supplier whose kind, fixed at construction, decides how get turns the stored source into a
 * value. The source must be of the type cast for that kind, otherwise get throws
 * ClassCastException.
 */
package unnamed;

import com.google.common.collect.MultimapBuilder;

import java.lang.reflect.TypeVariable;
import java.util.function.BinaryOperator;
import java.util.function.Supplier;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.SystemProperties;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableSupplier;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class FactorySupplier implements Supplier {
    public final int kind;
    public final Object source;

    public FactorySupplier(Object object, int kind) {
        this.kind = kind;
        this.source = object;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        Object object = this.source;
        // Kinds 0 and 1 build a new multimap from the Guava builder on every call, and kind 2
        // wraps the operator in a new ReductionBox. Kinds 3 to 6 hand the source to commons-lang
        // helpers, and any other kind treats it as a TypeVariable.
        switch (kind) {
            case 0:
                return ((MultimapBuilder.ListMultimapBuilder) object).build();
            case 1:
                return ((MultimapBuilder.SetMultimapBuilder) object).build();
            case 2:
                BinaryOperator binaryOperator = (BinaryOperator) object;
                return new ReductionBox(binaryOperator);
            case 3:
                return Failable.b((FailableSupplier) object);
            case 4:
                return Functions.a((Functions.FailableSupplier) object);
            case 5:
                return MethodUtils.c((Class[]) object);
            case 6:
                return SystemProperties.a((String) object);
            default:
                return TypeUtils.b((TypeVariable) object);
        }
    }
}
