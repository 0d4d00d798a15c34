/*
 * Gathers static helpers that each build a message by appending arguments to a prefix and then
 * throw, plus one instance type that fills several callback roles. The kind field, fixed at
 * construction, picks how apply and get behave. apply turns a log extension into bytes, reads the
 * transport contexts that have events from a database, or reports whether a cursor has rows. get
 * returns directory or file permission attributes. then logs a report's enqueue result and, on
 * success, deletes the report file.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Base64;
import android.util.Log;

import com.google.mediapipe.framework.MediaPipeException;
import com.google.mediapipe.proto.MediaPipeLoggingProto;
import com.sun.jersey.api.container.ContainerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.exception.NoDataException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.geometry.euclidean.threed.CardanEulerSingularityException;
import org.apache.xml.security.signature.XMLSignatureException;

public final class ErrorUtil implements EncodeOptions, Mapper, Source, ValueHandler, EventContinuation, AttributeSupplier {
    public final int kind;

    /**
     * Ignores the lookup and fixes kind at 13, which falls to the default branch in both apply and
     * get.
     */
    public ErrorUtil(ComponentLookup lookup) {
        this.kind = 13;
    }

    /**
     * Kinds other than 2, 3 and 9 reach apply's cursor check, and kinds other than 27 and 28 reach
     * get's default branch.
     */
    public ErrorUtil(int i) {
        this.kind = i;
    }

    public static CameraCharacteristics.Key streamUseCasesKey() {
        return CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES;
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * Passes true to the exception for any nonzero i and false for 0.
     */
    public static void throwSingularity(int i) {
        throw new CardanEulerSingularityException(i != 0);
    }

    /**
     * The message is str followed by object, e.g. "bad: " and 5 give "bad: 5"; the catch passes
     * whatever is thrown through thr unchanged.
     */
    public static void throwSourceError(MessageSource source, Object object, String str) {
        try {
            StringBuilder stringBuilder = new StringBuilder(str);
            stringBuilder.append(object);
            throw new MessageSourceException(source, stringBuilder.toString());
        } catch (Throwable th) {
            throw thr(th);
        }
    }

    public static void throwRuntime(Object object, String str) {
        throw new RuntimeException(new StringBuilder(str).append(object).toString());
    }

    /**
     * For example, str "expected ", i 3, object "a.b" and object2 "x" build "expected 3 parts: a.b
     * in x".
     */
    public static void throwPartCountMismatch(Object object, String str, int i, Object object2) {
        throw new IllegalArgumentException(new StringBuilder(str).append(i).append(" parts: ").append(object)
                .append(" in ").append(object2).toString());
    }

    /**
     * Joins str, object and object2 with no separator and passes code 2.
     */
    public static void throwCoded(Object object, String str, Object object2) {
        throw new CodedException(new StringBuilder(str).append(object).append(object2).toString(), 2);
    }

    public static void throwFailure(String str) throws FailureException {
        throw new FailureException(str);
    }

    public static void throwIllegalStateWithInt(String str, int i) {
        throw new IllegalStateException(new StringBuilder(str).append(i).toString());
    }

    /**
     * i becomes the exception's status code and is not part of the message.
     */
    public static void throwMediaPipe(String str, Object object, int i) {
        throw new MediaPipeException(i, new StringBuilder(str).append(object).toString());
    }

    public static void throwIllegalState(String str, Object object, Object object2, Object object3) {
        throw new IllegalStateException(new StringBuilder(str).append(object).append(object2).append(object3).toString());
    }

    public static void throwContainerWithValue(String str, Object obj, Throwable th) {
        // th is kept as the cause.
        throw new ContainerException(new StringBuilder(str).append(obj).toString(), th);
    }

    public static void throwContainer(String str, Throwable th) {
        throw new ContainerException(str, th);
    }

    public static void throwXmlSignature(String str, Object[] objArr) throws XMLSignatureException {
        throw new XMLSignatureException(str, objArr);
    }

    public static void throwNoData(Localizable localizable) {
        throw new NoDataException(localizable);
    }

    public static void throwNullArgument(Localizable localizable, Object[] objArr) {
        throw new NullArgumentException(localizable, objArr);
    }

    public static void throwFileNotFound(Object obj, String str) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwStringIndexOutOfBounds(String str) {
        throw new StringIndexOutOfBoundsException(str);
    }

    /**
     * Each branch casts object to the type it needs, so an argument of the wrong type ends in
     * ClassCastException.
     */
    @Override
    public Object apply(Object object) {
        boolean z = false;
        switch (this.kind) {
            case 2:
                return ((MediaPipeLoggingProto.MediaPipeLogExtension) object).toByteArray();
            case 3:
                // kind 3 ignores its list and yields null.
                List list = (List) object;
                return null;
            case 9:
                // The join keeps only contexts with at least one event row, and distinct collapses
                // a context that has several events into one row.
                Cursor rawQuery = ((SQLiteDatabase) object).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList arrayList;
                try {
                    arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        TransportEntryBuilder builder = BufferPool.builder();
                        builder.setBackendName(rawQuery.getString(1));
                        // Priority is stored as an int and converted through PriorityMapper.
                        builder.priority = PriorityMapper.toPriority(rawQuery.getInt(2));
                        String string = rawQuery.getString(3);
                        // A null extras column stays null; any other text is Base64-decoded with
                        // flags 0.
                        builder.extras = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                } finally {
                    // finally closes the cursor even when building an entry throws.
                    rawQuery.close();
                }
                return arrayList;
            default:
                // Reached by every unlisted kind, including 13; an empty cursor gives false, and
                // one or more rows give true.
                Cursor cursor = (Cursor) object;
                if (cursor.getCount() > 0) {
                    z = true;
                }
                return Boolean.valueOf(z);
        }
    }

    @Override
    public void accept(LazyValue lazyValue) {
        lazyValue.get().getClass();
        throw new ClassCastException();
    }

    @Override
    public Object then(Event event) {
        if (event.isSuccessful()) {
            ReportRecord record = (ReportRecord) event.getResult();
            ReportLogger logger = ReportLogger.instance;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Crashlytics report successfully enqueued to DataTransport: ");
            stringBuilder.append(record.reportId);
            logger.debug(stringBuilder.toString());
            File file = record.file;
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            return Boolean.TRUE;
        }
        Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", event.getException());
        return Boolean.FALSE;
    }

    @Override
    public FileAttribute get() {
        // kind 27 returns directory permissions and 28 returns file permissions.
        switch (this.kind) {
            case 27:
                return AttributeFactory.directoryPermissions();
            case 28:
                return AttributeFactory.filePermissions();
            default:
                AttributeFactory.unsupportedPermissions();
                // other kinds end in a NullPointerException if the call above returns
                throw null;
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException thr(Throwable th) throws T {
        // The cast to T is unchecked, so th is thrown as it is, whatever its type. The
        // RuntimeException return type only lets callers write throw thr(th).
        throw (T) th;
    }
}
