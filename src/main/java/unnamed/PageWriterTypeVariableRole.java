// Library role moved out of PageWriter (Guava TypeVariable implementation and kotlinx JsonConfiguration roles): no app file constructs this kind; kept out of the build.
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
 * Acts in a different role for each value of kind, with the untyped public fields first, second
 * and third holding that role's data. For kind 0 they are a generic declaration, a name and an
 * immutable list of bounds, and the object compares as a type variable. For kind 28 they are an
 * indent, a discriminator name and a discriminator mode, which only toString reads. Every other
 * kind falls back to Object's identity-based equals, hashCode and toString, so each use must cast
 * by kind.
 */
public final class PageWriterTypeVariableRole {
    /**
     * Fixed when the object is built. The two constructors here set only 0 or 28, and this value
     * picks the branch in equals, hashCode and toString.
     */
    public final int kind;
    public Object second;
    public Object first;
    public Object third;

    @Override
    public boolean equals(Object o) {
        // Only kind 0 has value equality. Any other kind is equal only to itself.
        switch (this.kind) {
            case 0:
                {
                    // These casts hold because the kind 0 constructor stores a non-null
                    // declaration in first and a non-null name in second.
                    GenericDeclaration declaration = (GenericDeclaration) this.first;
                    String name = (String) this.second;
                    // In this mode, the other object matches only if it is a proxy backed by this
                    // same implementation type, and the bounds must match too. Otherwise only the
                    // name and declaration are compared.
                    if (TypeVariableSupport.NATIVE_EQUALS) {
                        // The proxy test must come before Proxy.getInvocationHandler, because that
                        // call throws IllegalArgumentException for an object that is not a proxy
                        // instance.
                        if (o == null || !Proxy.isProxyClass(o.getClass())
                                || !(Proxy.getInvocationHandler(o) instanceof TypeVariableHandler)) {
                            return false;
                        }
                        // The other side's name, declaration and bounds are read from the object
                        // behind the handler. Casting its third to ImmutableList requires that
                        // object to hold kind 0 data.
                        PageWriter other = ((TypeVariableHandler) Proxy.getInvocationHandler(o)).impl;
                        if (!name.equals((String) other.second) || !declaration.equals((GenericDeclaration) other.first)
                                || !((ImmutableList) third).equals((ImmutableList) other.third)) {
                            return false;
                        }
                    } else {
                        // In this mode the bounds are ignored. Any TypeVariable with the same name
                        // and declaration matches, including one obtained through Java reflection
                        // on that declaration.
                        if (!(o instanceof TypeVariable)) {
                            return false;
                        }
                        TypeVariable variable = (TypeVariable) o;
                        if (!name.equals(variable.getName()) || !declaration.equals(variable.getGenericDeclaration())) {
                            return false;
                        }
                    }
                    return true;
                }
            default:
                return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        switch (kind) {
            case 0:
                {
                    // Only the declaration and name are hashed. Bounds are left out, so objects
                    // equal in either mode get the same hash.
                    int hashCode = ((GenericDeclaration) first).hashCode();
                    // Depends only on first and second. Reassigning either public field changes
                    // the hash of an object already stored in a hash-based set or map. Example:
                    // name "T" on declaration D hashes to "T".hashCode() ^ D.hashCode().
                    return ((String) second).hashCode() ^ hashCode;
                }
            default:
                return super.hashCode();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            // Kind 0 prints only the name, for example "T", with no declaration or bounds.
            case 0:
                return (String) second;
            // Only the indent, the discriminator name and the mode vary, and the mode is printed
            // through string concatenation. With the no-argument constructor the text contains
            // prettyPrintIndent='    ', classDiscriminator='type' and classDiscriminatorMode=
            // followed by the POLYMORPHIC constant.
            case 28:
                return "JsonConfiguration(encodeDefaults=false, ignoreUnknownKeys=false, isLenient=false, allowStructuredMapKeys=false, prettyPrint=false, explicitNulls=true, prettyPrintIndent='"
                        + (String) second + "', coerceInputValues=false, useArrayPolymorphism=false, classDiscriminator='"
                        + (String) first
                        + "', allowSpecialFloatingPointValues=false, useAlternativeNames=true, namingStrategy=null, decodeEnumsCaseInsensitive=false, allowTrailingComma=false, allowComments=false, classDiscriminatorMode="
                        + (DiscriminatorMode) third + ")";
            default:
                return super.toString();
        }
    }

    /**
     * Builds the kind 28 configuration: a four-space indent in second, "type" in first and the
     * POLYMORPHIC mode in third.
     */
    public PageWriterTypeVariableRole() {
        kind = 28;
        DiscriminatorMode mode = DiscriminatorMode.POLYMORPHIC;
        this.second = "    ";
        first = "type";
        third = mode;
    }

    /**
     * Builds kind 0. The bounds go to a check labelled "bound for type variable" before anything
     * is stored. A null declaration or name makes Preconditions.checkNotNull throw
     * NullPointerException. ImmutableList.copyOf takes a snapshot of the array, so later writes to
     * the caller's array do not change the bounds, and a null element makes it throw.
     */
    public PageWriterTypeVariableRole(GenericDeclaration declaration, String s, Type[] types) {
        kind = 0;
        TypeChecks.disallowPrimitives(types, "bound for type variable");
        first = (GenericDeclaration) Preconditions.checkNotNull(declaration);
        second = (String) Preconditions.checkNotNull(s);
        third = ImmutableList.copyOf(types);
    }
}
