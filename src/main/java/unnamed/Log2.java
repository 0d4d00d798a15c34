/*
 * Maps an input to a fixed or computed result according to kind, through apply. Also offers static
 * helpers that return a camera request key, cast an object to a back dispatcher, or throw one
 * particular exception type. Where a helper builds its message, it joins the parts in order with
 * no separators.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.window.OnBackInvokedDispatcher;

import com.google.common.io.BaseEncoding;

import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.bcel.generic.ClassGenException;
import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.http.ParseException;
import org.w3c.dom.DOMException;

public final class Log2 implements Mapper {
    public final int kind;

    public Log2(int k) {
        this.kind = k;
    }

    @Override
    public Object apply(Object obj) {
        // Kind 21 yields TRUE. Kind 22 yields null. Kind 24 reports whether the list holds TRUE.
        // Every other kind, 23 included, yields FALSE. The casts still throw ClassCastException on
        // an input of the wrong type, even when the value goes unused.
        switch (this.kind) {
            case 21:
                Void ignored = (Void) obj;
                return Boolean.TRUE;
            case 22:
                TotalCaptureResult captureResult = (TotalCaptureResult) obj;
                return null;
            case 24:
                // For example [FALSE, TRUE] gives true, while an empty list gives false.
                return ((List) obj).contains(Boolean.TRUE);
            default:
                TotalCaptureResult result = (TotalCaptureResult) obj;
                return Boolean.FALSE;
        }
    }

    public static CaptureRequest.Key getFlashStrengthKey() {
        return CaptureRequest.FLASH_STRENGTH_LEVEL;
    }

    public static OnBackInvokedDispatcher asBackInvokedDispatcher(Object context) {
        return (OnBackInvokedDispatcher) context;
    }

    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }

    public static void throwDomException(int code, String message) {
        throw new DOMException((short) code, message);
    }

    /**
     * Any nonzero flag counts as true, so 2 marks the boundary as included just as 1 does.
     */
    public static void throwNumberTooSmall(Number argument, Number min, int includeBoundary) {
        boolean boundaryIncluded = false;
        if (includeBoundary != 0) {
            boundaryIncluded = true;
        }

        throw new NumberIsTooSmallException(argument, min, boundaryIncluded);
    }

    public static void throwOutOfRange(Number wrong, Number lo, Number hi) {
        throw new OutOfRangeException(wrong, lo, hi);
    }

    public static void throwAssertion(Object detail) {
        throw new AssertionError(detail);
    }

    public static void throwHttpParse(Object offset, String message) {
        // The offset follows the message directly: "bad value at " with 12 becomes "bad value at
        // 12".
        throw new ParseException(new StringBuilder(message).append(offset).toString());
    }

    public static void throwIllegalArgumentWithValues(Object detail, String context, int size, int maxSlots) {
        // The parts are joined as context, size, detail, then maxSlots, in that order.
        throw new IllegalArgumentException(new StringBuilder(context).append(size).append(detail).append(maxSlots).toString());
    }

    public static void throwClassGen(Object fieldName, String message, Object pos) {
        throw new ClassGenException(new StringBuilder(message).append(fieldName).append(pos).toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentFormatted(String message, int index, Object context, Object args, Object extra) {
        throw new IllegalArgumentException(new StringBuilder(message).append(index).append(context).append(args).append(extra).toString());
    }

    public static void throwIllegalStateDetailed(String message, Object property, Object node, Object offset, Object reason) {
        throw new IllegalStateException(new StringBuilder(message).append(property).append(node).append(offset).append(reason).toString());
    }

    public static void throwIllegalStateCause(String msg, Throwable cause) {
        throw new IllegalStateException(msg, cause);
    }

    public static void throwFormatted(String format, Object[] args) {
        // A format string that does not fit its args throws a formatting exception here instead of
        // the intended IllegalArgumentException.
        throw new IllegalArgumentException(String.format(format, args));
    }

    public static void throwMathArithmetic(Localizable pattern, Object[] args) {
        throw new MathArithmeticException(pattern, args);
    }

    public static void throwIllegalArgumentObject(Object message) {
        // A null message gives NullPointerException from toString, not IllegalArgumentException.
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwParseException(Object position, String prefix) {
        // Same message building as throwHttpParse, but it throws the ParseException from the
        // cz.msebera httpclient package.
        throw new cz.msebera.android.httpclient.ParseException(new StringBuilder(prefix).append(position).toString());
    }

    public static void throwNumberFormat(String message) {
        throw new NumberFormatException(message);
    }

    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message);
    }
}
