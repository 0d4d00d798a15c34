// Library role moved out of PageWriter (Dropbox SDK download-call role): no app file constructs this kind; kept out of the build.
package unnamed;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.startup.Initializer;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Adler32;
import javax.net.ssl.HttpsURLConnection;

/**
 * Performs one download call to the 2/files/download route on the content host. It sends the
 * argument bytes with auth headers and turns the response into a metadata-plus-stream result or a
 * typed exception.
 */
public final class PageWriterDropboxRole implements RemoteCall {
    /**
     * Always 14, set by the only constructor.
     */
    public final int kind;
    /**
     * The request body bytes sent with the call.
     */
    public Object second;
    /**
     * The header list, the same object the caller passed in; auth headers go into it and it is
     * sent as the request headers.
     */
    public Object first;
    /**
     * The client that supplies the auth headers and the request config.
     */
    public Object third;

    @Override
    public Object execute() {
        try {
            DropboxClient client = (DropboxClient) this.third;
            ArrayList list = (ArrayList) this.first;
            client.addAuthHeaders(list);
            // The body is the byte array from second, sent as it stands.
            HttpResponse response = HttpHelper.startRequest(client.config, "content.dropboxapi.com", "2/files/download", (byte[]) this.second, list);
            // Maps each header name to a list of values.
            Map headers = (Map) response.headers;
            HttpHelper.getFirstHeader(response, "X-Dropbox-Request-Id");
            HttpHelper.getFirstHeader(response, "Content-Type");
            try {
                if (false) {
                    throw (JsonParseError) null;
                }
                // Example: 206 is handled like 200; 409 builds an error through
                // DownloadErrorSerializer; 500 or 302 goes to unexpectedStatus.
                int status = response.statusCode;
                // 200 and 206 are successes and 409 is a typed API error. Any other status throws
                // a generic error.
                if (status != 200 && status != 206) {
                    if (status != 409) {
                        throw HttpHelper.unexpectedStatus(response);
                    }
                    throw ApiErrors.create(DownloadErrorSerializer.INSTANCE, response, null);
                }
                // The file metadata comes as JSON in the response header, and the body is the file
                // content stream, handed to the caller still open.
                List resultHeaders = (List) headers.get("dropbox-api-result");
                // Three separate checks tell a missing header, an empty value list and a null
                // first value apart, and each message includes all the headers.
                if (resultHeaders == null) {
                    throw new BadResponseException("Missing Dropbox-API-Result header; " + headers);
                }
                if (resultHeaders.size() == 0) {
                    throw new BadResponseException("No Dropbox-API-Result header; " + headers);
                }
                // Only the first value is used when the header repeats.
                String resultJson = (String) resultHeaders.get(0);
                if (resultJson == null) {
                    throw new BadResponseException("Null Dropbox-API-Result header; " + headers);
                }
                // A malformed header makes deserialize throw JsonParseError, which the catch below
                // turns into BadResponseException.
                Object result = FileMetadataSerializer.INSTANCE.deserialize(resultJson);
                return new DownloadResult(result, (InputStream) response.body);
            } catch (JsonParseError e) {
                // The parser's message is kept after the Bad JSON prefix, and the parse error is
                // kept as the cause.
                throw new BadResponseException("Bad JSON: ".concat(e.getMessage()), e);
            } catch (IOException e) {
                // Any IOException from this block comes out as NetworkIOException.
                throw new NetworkIOException(e);
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The arguments are stored as references, so changes to the list or the byte array before
     * execute show up in the request.
     */
    public PageWriterDropboxRole(DropboxClient d, ArrayList b, byte[] c) {
        kind = 14;
        FileMetadataSerializer resultSerializer = FileMetadataSerializer.INSTANCE;
        DownloadErrorSerializer errorSerializer = DownloadErrorSerializer.INSTANCE;
        this.third = d;
        this.first = b;
        this.second = c;
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown as is, checked or not. The
     * RuntimeException return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
