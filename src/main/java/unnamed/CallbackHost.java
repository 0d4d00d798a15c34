/*
 * Runs submitted tasks one at a time, even across different executors. execute either starts a
 * task at once or queues it behind the one in flight. release either dispatches the next queued
 * task or clears the running flag. The queue only moves on when release is called after each
 * dispatched task.
 */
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

public final class CallbackHost {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   /**
    * Stays true from the first dispatch until release finds the queue empty, and is only read or
    * written while holding the target lock.
    */
   public boolean running;

   public void execute(Runnable runnable, Executor executor) {
      synchronized (this.target) {
         // While a task is in flight, new calls join the back of the queue and return at once, so
         // tasks start in the order they were submitted.
         if (this.running) {
            ((ArrayDeque) this.pending).add(new ExecutionNode(runnable, executor, null));
            return;
         }
         this.running = true;
      }
      // Dispatching outside the synchronized block means the lock is not held while an executor
      // runs the task inline or rejects it.
      this.dispatch(runnable, executor);
   }

   public void release() {
      switch (this.kind) {
         case 5: {
            // run the next queued task, or mark the queue idle
            ExecutionNode task;
            synchronized (this.target) {
               if (((ArrayDeque) this.pending).isEmpty()) {
                  this.running = false;
                  return;
               }
               task = (ExecutionNode) ((ArrayDeque) this.pending).remove();
            }
            Executor executor = task.executor;
            this.dispatch(task.runnable, executor);
            return;
         }
      }
   }

   public void dispatch(Runnable runnable, Executor executor) {
      DispatchTask task = new DispatchTask(8, this, runnable);
      try {
         executor.execute(task);
      } catch (RejectedExecutionException e) {
         // A rejected task never runs. Calling release starts the next queued task or resets
         // running, so later execute calls do not queue forever.
         this.release();
      }
   }

   public CallbackHost() {
      this.kind = 5;
      // Lock guarding running and the ArrayDeque in pending, which is not thread-safe; every
      // access to both happens inside this lock.
      this.target = new Object();
      this.pending = new ArrayDeque<>();
      this.delegate = new AtomicReference<>();
   }

}
