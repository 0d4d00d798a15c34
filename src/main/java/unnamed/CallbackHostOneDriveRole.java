// An app role nothing constructs (OneDrive sign-in callback, kind 4) moved out of CallbackHost, out of the build.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.quabevel.mobilesheetsfree.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Graph callback for the OneDrive user request; target holds the Graph client, pending the
 * AccountListener and delegate the OneDriveAuth, all set once by the constructor with kind fixed
 * at 4.
 */
final class CallbackHostOneDriveRole implements ICallback {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   /**
    * When false, success builds a fresh DriveHolder even if the auth already has one.
    */
   public boolean running;

   @Override
   public void failure(ClientException e) {
      // The exception text and the listener, which may be null, are passed on unchanged; signedIn
      // and pendingSignIn are not touched on failure.
      e.printStackTrace();
      ((OneDriveAuth) this.delegate).reportFailure(e.toString(), (AccountListener) this.pending);
   }

   @Override
   public void success(Object result) {
      // The User is only cast here; none of its fields are read.
      User user = (User) result;
      AccountListener listener = (AccountListener) this.pending;
      OneDriveAuth auth = (OneDriveAuth) this.delegate;
      // signedIn is set before the holder is built, so it is already true by the time the listener
      // is notified.
      auth.signedIn = true;
      Reference activityRef = auth.activityRef;
      DriveHolder holder = auth.driveHolder;
      // The drive holder is rebuilt when there is none, or when this callback was created with
      // running false. Otherwise the existing holder is reused and only gets the new client.
      if (holder == null || !this.running) {
         Context context = (Context) activityRef.get();
         holder = new DriveHolder();
         if (context != null) {
            // sharedWithMeName is static, so each rebuild with a live context overwrites it; when
            // the context is gone the holder is still built but the name keeps its earlier value.
            OneDriveFile.sharedWithMeName = context.getString(R.string.shared_with_me);
         }
         auth.driveHolder = holder;
      }
      // Runs for both new and reused holders, so the holder always ends up with this callback's
      // client.
      holder.graphClient = (IGraphServiceClient) this.target;
      // Cleared before the listener is scheduled, so the listener never sees a sign-in still
      // pending.
      auth.pendingSignIn = false;
      if (listener != null) {
         Activity activity = (Activity) activityRef.get();
         if (activity != null) {
            // The listener is only called back, on the UI thread, while the activity is still
            // alive.
            activity.runOnUiThread(new HighlightRunnable(6, this, listener));
         }
      }
   }

   /**
    * Stores the arguments as given, with no null checks; running is kept in the field of the same
    * name.
    */
   public CallbackHostOneDriveRole(OneDriveAuth auth, boolean running, IGraphServiceClient client, AccountListener listener) {
      this.kind = 4;
      this.running = running;
      this.target = client;
      this.pending = listener;
      this.delegate = auth;
   }

}
