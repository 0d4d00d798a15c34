// A library role (HTTP request builder: its kind 15 set-up, headers, method, tags and URL; build() is in CommandHistoryHttpRole) moved out of CommandHistory, out of the build.
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$1;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$2;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$3;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import io.nrbtech.rxandroidble.RxBleClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Builds HTTP request settings in the slots of its nested CommandHistory: first holds the parsed
 * URL, second the method, third the headers, fourth the body and fifth the tags keyed by class.
 */
final class CommandHistoryHttpRequestRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Set once by the constructor. Only kind 15 sets up the request slots; any other value leaves
    * all five slots null.
    */
   public final int kind;
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;
   // The kind 15 case of CommandHistory(int i); the other kinds are the camera registry (CommandHistoryCameraRole).
   public CommandHistory(final int i)
   {
      this.kind = i;
      switch(i)
      {
         // Sets the defaults for a new request: an empty tag map, method GET with no body, and an
         // empty header holder. setHeader, tag and a plain GET therefore need no further set-up.
         case 15:
            this.fifth = new LinkedHashMap();
            this.second = "GET";
            this.third = new ObjectHolder(20);
            return;
      }
   }

   /**
    * Replaces rather than adds. Both name and value are checked before anything changes; then
    * every header with that name is removed and the new pair is added unchecked. Calling
    * setHeader("Accept", "a") and then setHeader("Accept", "b") leaves one Accept header with
    * value b.
    */
   public final void setHeader(final String name, final String value)
   {
      final ObjectHolder headers = (ObjectHolder) this.third;
      HeaderChecks.checkName(name);
      HeaderChecks.checkValue(value, name);
      headers.removeAll(name);
      headers.addUnchecked(name, value);
   }

   /**
    * Stores method and body only when the pair passes its checks. A failed check returns early and
    * leaves the previous method and body in place.
    */
   public final void setMethod(final String method, final RequestPayload body)
   {
      if(method.length() > 0)
      {
         if(body == null)
         {
            // These five methods need a body: setMethod("POST", null) fails here. setMethod("GET",
            // null) passes both checks and is stored.
            if(method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))
            {
               Log2.failRequirement(Strings.concat("method ", method, " must have a request body."));
               return;
            }
         }
         else if(!HttpMethods.permitsRequestBody(method))
         {
            // Reached when a body is given for a method that HttpMethods does not permit a body
            // for.
            Log2.failRequirement(Strings.concat("method ", method, " must not have a request body."));
            return;
         }

         this.second = method;
         this.fourth = body;
         return;
      }

      // An empty method string is rejected as an argument error before any body check runs.
      Log2.failArgument("method.isEmpty() == true");
   }

   public final void tag(final Class type, final Object tag)
   {
      // An empty tag map is swapped for a fresh one before the put. A map that already holds tags
      // is kept and added to.
      if(((LinkedHashMap) this.fifth).isEmpty())
      {
         this.fifth = new LinkedHashMap();
      }

      final Map tags = (LinkedHashMap) this.fifth;
      // type.cast throws ClassCastException when the tag is not an instance of type. Keys are
      // classes, so a second tag of the same class replaces the first.
      final Object value = type.cast(tag);
      tags.put(type, value);
   }

   public final void url(String url)
   {
      // Web socket schemes are mapped to their HTTP counterparts
      if(StringMatch.startsWith(url, "ws:", true))
      {
         url = "http:".concat(url.substring(3));
      }
      else if(StringMatch.startsWith(url, "wss:", true))
      {
         url = "https:".concat(url.substring(4));
      }

      final UrlBuilder builder = new UrlBuilder(0);
      // The URL is parsed with a null first argument. The built result replaces any earlier URL
      // held in first.
      builder.parse(null, url);
      this.first = builder.build();
   }

}
}
