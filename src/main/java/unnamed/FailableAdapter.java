/*
 * Gathers static helpers that build a message and throw it as one of several exception types. It
 * also has instance methods that satisfy the primitive and object conversion interfaces of
 * commons-lang3's function package by forwarding each call to a static member of the matching
 * interface. The instance holds no state, so one object can serve as any of these functional
 * types, and createDefault supplies a fixed result for FunctionalBase.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.io.IOException;

import org.apache.bcel.generic.ClassGenException;
import org.apache.commons.lang3.function.FailableDoubleFunction;
import org.apache.commons.lang3.function.FailableDoubleToIntFunction;
import org.apache.commons.lang3.function.FailableDoubleToLongFunction;
import org.apache.commons.lang3.function.FailableIntFunction;
import org.apache.commons.lang3.function.FailableIntToDoubleFunction;
import org.apache.commons.lang3.function.FailableIntToFloatFunction;
import org.apache.commons.lang3.function.FailableIntToLongFunction;
import org.apache.commons.lang3.function.FailableLongFunction;
import org.apache.commons.lang3.function.FailableLongToDoubleFunction;
import org.apache.commons.lang3.function.FailableLongToIntFunction;
import org.apache.commons.lang3.function.FailableObjDoubleConsumer;
import org.apache.commons.lang3.function.FailableObjIntConsumer;
import org.apache.commons.lang3.function.FailableObjLongConsumer;
import org.apache.commons.lang3.function.FailableToBooleanFunction;
import org.apache.commons.lang3.function.FailableToDoubleBiFunction;
import org.apache.commons.lang3.function.FailableToDoubleFunction;
import org.apache.commons.lang3.function.FailableToIntBiFunction;
import org.apache.commons.lang3.function.FailableToIntFunction;
import org.apache.commons.lang3.function.FailableToLongBiFunction;
import org.apache.commons.lang3.function.FailableToLongFunction;
import org.apache.xml.utils.WrappedRuntimeException;

public final class FailableAdapter implements FunctionalBase, FailableDoubleFunction, FailableDoubleToIntFunction, FailableDoubleToLongFunction, FailableIntFunction, FailableIntToDoubleFunction, FailableIntToFloatFunction, FailableIntToLongFunction, FailableLongFunction, FailableLongToDoubleFunction, FailableLongToIntFunction, FailableObjDoubleConsumer, FailableObjIntConsumer, FailableObjLongConsumer, FailableToBooleanFunction, FailableToDoubleBiFunction, FailableToDoubleFunction, FailableToIntBiFunction, FailableToIntFunction, FailableToLongBiFunction, FailableToLongFunction {
    /**
     * The message is str followed by the string form of value, with no separator; e.g. (42, "bad
     * id ") gives "bad id 42", and a null value appends "null".
     */
    public static void throwWithMessage(Object value, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(value);
        throw new RuntimeException(sb.toString());
    }

    /**
     * This is a plain cast: null passes through, and any object that is not a DynamicRangeProfiles
     * throws ClassCastException.
     */
    public static DynamicRangeProfiles asDynamicRangeProfiles(Object obj) {
        return (DynamicRangeProfiles) obj;
    }

    public static void throwIndexOutOfBounds() {
        throw new IndexOutOfBoundsException();
    }

    /**
     * The cause is wrapped in an unchecked exception, so callers need no throws clause.
     */
    public static void throwWrapped(Exception cause) {
        throw new WrappedRuntimeException(cause);
    }

    /**
     * This throws a checked IOException even though no throws clause is declared. The exception
     * built inside the try is caught and passed to sneakyThrow, which rethrows the same object
     * without wrapping it. A caller cannot catch IOException directly, because the compiler
     * rejects that catch, so it must catch Exception or Throwable.
     */
    public static void throwIOException(Object value, String str) {
        try {
            StringBuilder sb = new StringBuilder(str);
            sb.append(value);
            throw new IOException(sb.toString());
        } catch (Throwable thrown) {
            // This throw never runs, since sneakyThrow throws first; it only lets the compiler see
            // that the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Concatenates str and the three objects with no separators; e.g. ("size ", 3, "/", 8) gives
     * "size 3/8".
     */
    public static void throwClassGenException(String str, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new ClassGenException(sb.toString());
    }

    /**
     * Passes obj and then value; the int and long accept overloads below pass value first.
     */
    public void accept(Object obj, double value) {
        FailableObjDoubleConsumer.j(obj, value);
    }

    /**
     * Like every conversion method below, this forwards its arguments to a static member of the
     * commons-lang3 interface with the same name and returns that result; any exception from the
     * member propagates to the caller.
     */
    public Object apply(double value) {
        return FailableDoubleFunction.s(value);
    }

    public boolean applyAsBoolean(Object obj) {
        return FailableToBooleanFunction.k(obj);
    }

    public double applyAsDouble(int value) {
        return FailableIntToDoubleFunction.c(value);
    }

    public float applyAsFloat(int value) {
        return FailableIntToFloatFunction.a(value);
    }

    public int applyAsInt(double value) {
        return FailableDoubleToIntFunction.f(value);
    }

    /**
     * The applyAsLong for a double; the helper's result is
     * returned unchanged.
     */
    public long applyAsLong(double value) {
        return FailableDoubleToLongFunction.n(value);
    }

    /**
     * Ignores holder and returns EmptyResult.INSTANCE, so every call yields the same object.
     */
    @Override
    public Object createDefault(WeakReferenceHolder holder) {
        // reading the registrar field makes sure its executors are set up
        Object executors = ExecutorsRegistrar.a;
        return EmptyResult.INSTANCE;
    }

    public void accept(Object obj, int value) {
        // The arguments are passed as value and then obj, the reverse of this method's parameter
        // order.
        FailableObjIntConsumer.b(value, obj);
    }

    public void accept(Object obj, long value) {
        FailableObjLongConsumer.l(value, obj);
    }

    public Object apply(int value) {
        return FailableIntFunction.m(value);
    }

    public double applyAsDouble(long value) {
        return FailableLongToDoubleFunction.e(value);
    }

    public int applyAsInt(long value) {
        return FailableLongToIntFunction.q(value);
    }

    public long applyAsLong(int value) {
        return FailableIntToLongFunction.t(value);
    }

    public Object apply(long value) {
        return FailableLongFunction.g(value);
    }

    public double applyAsDouble(Object obj) {
        return FailableToDoubleFunction.o(obj);
    }

    public int applyAsInt(Object obj) {
        return FailableToIntFunction.u(obj);
    }

    public long applyAsLong(Object obj) {
        return FailableToLongFunction.h(obj);
    }

    public double applyAsDouble(Object obj, Object obj2) {
        return FailableToDoubleBiFunction.d(obj, obj2);
    }

    public int applyAsInt(Object obj, Object obj2) {
        return FailableToIntBiFunction.i(obj, obj2);
    }

    public long applyAsLong(Object obj, Object obj2) {
        return FailableToLongBiFunction.r(obj, obj2);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown
        // unchanged; the call site infers T as RuntimeException, so no throws clause is needed
        // there.
        throw (T) thrown;
    }
}
