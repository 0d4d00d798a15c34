/*
 * One class does several unrelated jobs, and its kind value, set at construction, picks which job
 * each interface method performs. encode turns a report or session event into bytes, readJson
 * passes parsing to the JSON codec, and create builds a version-set publisher or returns one of
 * three executors. Static helpers sit alongside these. Some read a side of an Insets object, the
 * SoC manufacturer or an MGF1 spec, or set a cutout mode. Others build a specific exception and
 * throw it, so a caller can raise it in one call.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.util.JsonReader;
import android.util.Log;
import android.view.WindowManager;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.spec.MGF1ParameterSpec;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.xerces.xni.XNIException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.xml.sax.SAXException;

public final class ColorFactory implements JsonValueReader, EncodeOptions, FunctionalBase {
    /**
     * Selects the branch in encode and create. Kind 7 encodes a report, kind 10 builds a
     * publisher, and kinds 27 and 28 pick executors. Anything else falls to each method's default.
     */
    public final int kind;

    /**
     * The marker is not read. This overload always sets kind 26, which goes to the default branch
     * in both encode and create.
     */
    public ColorFactory(DefaultKindMarker marker) {
        this.kind = 26;
    }

    public ColorFactory(int i) {
        this.kind = i;
    }

    public static int getInsetLeft(Insets insets) {
        return insets.left;
    }

    public static String getSocManufacturer() {
        return Build.SOC_MANUFACTURER;
    }

    @Override
    public Object encode(Object obj) {
        byte[] bytes;
        switch (this.kind) {
            case 7:
                ReportPayload report = (ReportPayload) obj;
                // The report's JSON text is turned into bytes with an explicit UTF-8 charset.
                bytes = JsonCodec.ENCODER.encode(report).getBytes(Charset.forName("UTF-8"));
                return bytes;
            // Every kind except 7 expects a SessionEvent, so a different object type fails the
            // cast with ClassCastException.
            default:
                SessionEvent event = (SessionEvent) obj;
                String json = SessionEvents.SESSION_EVENT_ENCODER.encode(event);
                // The event type is logged under the FirebaseSessions tag before the bytes are
                // returned.
                Log.d("FirebaseSessions", "Session Event Type: " + event.eventType.name());
                bytes = json.getBytes(TextEncodings.DEFAULT_CHARSET);
                return bytes;
        }
    }

    public static MGF1ParameterSpec sha224Spec() {
        return MGF1ParameterSpec.SHA224;
    }

    @Override
    public Object readJson(JsonReader jsonReader) throws IOException {
        return JsonCodec.parse(jsonReader);
    }

    public static void throwDimensionMismatch(final int n, final int n2) {
        throw new DimensionMismatchException(n, n2);
    }

    public static void throwXmlStream(Throwable xmlStreamException) throws XMLStreamException {
        throw new XMLStreamException(xmlStreamException);
    }

    public static int getInsetTop(Insets insets) {
        return insets.top;
    }

    /**
     * The number is appended straight after the text, so ("bad index ", 3) throws "bad index 3".
     */
    public static void throwRuntime(final String str, final int n) {
        final StringBuilder sb = new StringBuilder(str);
        sb.append(n);
        throw new RuntimeException(sb.toString());
    }

    public static void throwXmlSecurity(final String s) throws XMLSecurityException {
        throw new XMLSecurityException(s);
    }

    public static int getInsetBottom(Insets insets) {
        return insets.bottom;
    }

    public static void throwXni(Exception e) {
        throw new XNIException(e);
    }

    public static void throwArithmetic(String s) {
        throw new ArithmeticException(s);
    }

    public static int getInsetRight(Insets insets) {
        return insets.right;
    }

    public static void setDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static void throwSaxException(final Exception cause) throws SAXException {
        throw new SAXException(cause);
    }

    /**
     * The message names the peer and the alternative names that were checked, with the peer in
     * angle brackets.
     */
    public static void throwCertificateMismatch(final Object o, final Object o2) throws SSLPeerUnverifiedException {
        final StringBuilder sb = new StringBuilder();
        sb.append("Certificate for <");
        sb.append(o);
        sb.append("> doesn't match any of the subject alternative names: ");
        sb.append(o2);
        throw new SSLPeerUnverifiedException(sb.toString());
    }

    /**
     * Pairs the cause with its context in one unchecked exception.
     */
    public static void throwWrapped(Throwable th, FailureContext context) {
        throw new WrappedFailureException(th, context);
    }

    @Override
    public Object create(WeakReferenceHolder holder) {
        switch (this.kind) {
            case 10:
                {
                    // Gathers every registered VersionEntry for the publisher to hold.
                    Set set = holder.getAll(ComponentKey.of(VersionEntry.class));
                    // Lazily create the shared dispatcher with double-checked locking
                    CrashlyticsDispatcher dispatcher = CrashlyticsDispatcher.instance;
                    if (dispatcher == null) {
                        synchronized (CrashlyticsDispatcher.class) {
                            // The value is read again inside the lock so a thread that waited does
                            // not replace an instance another thread just stored. Every caller
                            // then shares one dispatcher.
                            dispatcher = CrashlyticsDispatcher.instance;
                            if (dispatcher == null) {
                                dispatcher = new CrashlyticsDispatcher(0);
                                CrashlyticsDispatcher.instance = dispatcher;
                            }
                        }
                    }
                    return new VersionSetPublisher(set, dispatcher);
                }
            // Kind 27, kind 28 and all other kinds each read a different registrar field and cast
            // it to ScheduledExecutorService.
            case 27:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 28:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            default:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
        }
    }
}
