// Library role moved out of MultiTypeWrapper (Firebase encoder group/bytes writing, kind 8); no app code creates kind 8.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.google.common.base.Preconditions;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

final class MultiTypeWrapperEncoderRole {
    /**
     * Always 8 for wrappers from the constructor.
     */
    public int kind;
    /**
     * The encoder that all writes go to; its adapter points back at this wrapper.
     */
    public Object wrapped;

    /**
     * The group is framed by a start tag (wire type 3) and an end tag (wire type 4) with the same
     * field number. The body is written between them, so the order of the three calls matters.
     */
    public void writeGroup(int n, Object x0, MessageSchema x1) throws IOException {
        EncodedMessage message = (EncodedMessage) x0;
        OutputEncoder encoder = (OutputEncoder) this.wrapped;
        encoder.writeTag(n, 3);
        // The schema writes the message through encoder.adapter, which the constructor set to this
        // wrapper. Nested groups therefore come back to writeGroup on the same encoder and are
        // framed the same way.
        x1.writeTo(message, encoder.adapter);
        encoder.writeTag(n, 4);
    }


    /**
     * Passes the chunk straight to the encoder under field number m, with no framing of its own.
     */
    public void writeField(int m, ByteChunk d) throws IOException {
        ((OutputEncoder) this.wrapped).writeBytes(m, d);
    }


    /**
     * Sets kind 8 and ties the encoder and wrapper together in both directions; a second wrapper
     * built on the same encoder would replace the adapter.
     */
    public MultiTypeWrapperEncoderRole(OutputEncoder d) {
        this.kind = 8;
        Charset charset = EncodingUtil.charset;
        this.wrapped = d;
        // Links the encoder back to this wrapper, so group bodies are written through it.
        d.adapter = this;
    }


}
