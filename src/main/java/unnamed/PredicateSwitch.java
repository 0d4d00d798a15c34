/*
 * A single Predicate whose test depends on kind. The kinds cover null and non-null checks for
 * several types, an Annotations instance check, Annotation assignability, an empty-string check,
 * BackgroundInitializer readiness, a whitespace code point and helper calls for kinds 11, 12 and
 * any other value.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.bcel.classfile.Annotations;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.Constant;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BackgroundInitializer;
import org.apache.commons.lang3.function.Predicates;
import org.apache.commons.text.WordUtils;
import org.apache.commons.text.translate.CharSequenceTranslator;

public final class PredicateSwitch implements Predicate {

    public final int kind;

    public PredicateSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        // Each case casts value first, so a value of the wrong type throws ClassCastException.
        // Casting null succeeds, so the nonNull cases give false and case 9 gives true, but case
        // 13 throws on unboxing and case 7 on the method call.
        return switch (kind) {
            case 0 -> Objects.nonNull((CharSequenceTranslator) value);
            case 1 -> Annotations.class.isInstance((Attribute) value);
            case 2 -> Annotation.class.isAssignableFrom((Class<?>) value);
            case 3 -> StringUtils.isEmpty((String) value);
            case 4 -> Objects.nonNull((Constant) value);
            case 5 -> Objects.nonNull((Throwable) value);
            case 6 -> Objects.nonNull((ConcurrentMap) value);
            case 7 -> ((BackgroundInitializer<?>) value).isInitialized();
            case 8 -> Objects.nonNull(value);
            case 9 -> Objects.isNull(value);
            case 10 -> Objects.nonNull((Supplier<?>) value);
            case 11 -> Predicates.b(value);
            case 12 -> Predicates.a(value);
            case 13 -> Character.isWhitespace((Integer) value);
            default -> WordUtils.a((Integer) value);
        };
    }
}
