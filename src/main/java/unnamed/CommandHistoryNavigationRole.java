// Library role moved out of CommandHistory (kind 10: the navigation library's deep-link builder); only ClickListenerNavigationRole, itself out of the build, made it.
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
 * Holds a deep-link builder's state in untyped slots. first is the Context, second a
 * SignatureVerifier used only to name ids in error messages, third the Intent that carries the
 * link, fourth the graph root, and fifth the list of DeepLinkTarget entries that
 * makeDeepLinkBuilder and verifyDestinations walk in order.
 */
final class CommandHistoryNavigationRole
{
   /**
    * kind is fixed at 10 by the constructor, and the slots are public Objects, so every reader
    * casts them back to the type the constructor stored.
    */
   public final int kind;
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;

// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
   /**
    * The intent targets the first Activity found by walking the context chain. Without one it
    * falls back to the app's launch intent, and failing that to an empty Intent. fifth starts as
    * an empty destination list, which makeDeepLinkBuilder requires to be non-empty.
    */
   public CommandHistoryNavigationRole(final NavControllerBuilder builder)
   {
      this.kind = 10;
      final Context context = builder.context;
      this.first = context;
      this.second = new SignatureVerifier(context, (byte) 0);
      // The context sequence is consumed through a single hasNext/next pair, so at most one
      // element is taken and the walk stops at the first match.
      final InstanceFactory instanceFactory = new InstanceFactory(19);
      final GeneratedSequence contexts = SequenceBuilders.generate(context, instanceFactory);
      final InstanceFactory instanceFactory1 = new InstanceFactory(20);
      final MappingIterator contextWrapperSequence = new MappingIterator(contexts, instanceFactory1, 1);
      final InstanceFactory instanceFactory2 = new InstanceFactory(27);
      final FilteringSequence filter = new FilteringSequence(contextWrapperSequence, false, instanceFactory2);
      final FilteringIterator filterIterator = new FilteringIterator(filter);
      // The cast assumes only Activity instances pass the filter; any other element would throw
      // ClassCastException here.
      final Activity activity = (Activity) (!filterIterator.hasNext() ? null : filterIterator.next());
      Intent intent2;
      if(activity == null)
      {
         final PackageManager packageManager = context.getPackageManager();
         final String packageName = context.getPackageName();
         // getLaunchIntentForPackage returns null when the package has no launcher activity, which
         // is the case the empty Intent covers.
         final Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
         if(launchIntent == null)
         {
            intent2 = new Intent();
         }
         else
         {
            intent2 = launchIntent;
         }
      }
      else
      {
         // Only the found Activity's class is reused; the new intent is built on the original
         // context, not on that Activity.
         final Intent intent = new Intent(context, activity.getClass());
         intent2 = intent;
      }

      // The flags go onto whichever of the three intents was chosen, including a launch intent
      // returned by the package manager.
      intent2.addFlags(268468224);
      this.third = intent2;
      this.fifth = new ArrayList();
      // The graph reference is taken once here; every later findDestination search runs over this
      // object.
      this.fourth = builder.controller.getGraph();
   }

   /**
    * Throws when no destination was added, or when any destination id is missing from the graph.
    */
   public final TaskStack makeDeepLinkBuilder()
   {
      // If a slot was replaced with another type, these casts throw ClassCastException before any
      // work is done.
      final ArrayList fifth = (ArrayList) this.fifth;
      final Intent third = (Intent) this.third;
      final NavGraphNode fourth = (NavGraphNode) this.fourth;
      if(!fifth.isEmpty())
      {
         final ArrayList list = new ArrayList();
         final ArrayList list2 = new ArrayList();
         final int size = fifth.size();
         // previous is null for the first target and afterwards holds the destination found for
         // the prior target, so each target's ids are built relative to the one before it.
         NavDest previous = null;
         for(int i = 0; i < size; i++)
         {
            final DeepLinkTarget target = (DeepLinkTarget) fifth.get(i);
            final int a = target.destinationId;
            final Bundle b = target.arguments;
            // Each target id costs a fresh breadth-first search over the whole graph.
            final NavDest destination = this.findDestination(a);
            if(destination == null)
            {
               final int defaultId = NavDest.DEFAULT_ID;
               // If throwNotFound returns instead of throwing, the method returns null and the
               // intent keeps no ids.
               Errors.throwNotFound("Navigation destination ", NavNames.getDisplayName((SignatureVerifier) this.second, a), " cannot be found in the navigation graph ", fourth);
               return null;
            }

            // Each id on the path from the previous destination gets that destination's arguments
            // bundle. This keeps the ids list and the args list the same length.
            for(final int intValue : destination.buildDeepLinkIds(previous))
            {
               // Example: targets A then B, where buildDeepLinkIds yields [1, 2] for A and [3] for
               // B with bundles bA and bB, give ids [1, 2, 3] and args [bA, bA, bB].
               list.add(Integer.valueOf(intValue));
               list2.add(b);
            }

            previous = destination;
         }

         // Ids go as an int array and bundles as a parallel list under fixed keys, so a reader
         // pairs them by index.
         third.putExtra("android-support-nav:controller:deepLinkIds", CollectionUtils.toIntArray(list));
         third.putParcelableArrayListExtra("android-support-nav:controller:deepLinkArgs", list2);
         final Context context = (Context) this.first;
         final TaskStack taskStack = new TaskStack(context);
         // The copy is made after the ids and args extras are set, so it carries them; the
         // deepLinkIntent extra added below lands on the copy and the parents, never on third
         // itself.
         final Intent I = new Intent(third);
         ComponentName component;
         // An intent without an explicit component is resolved through the package manager. If
         // that also fails, no parent stack is added.
         if((component = I.getComponent()) == null)
         {
            component = I.resolveActivity(taskStack.context.getPackageManager());
         }

         if(component != null)
         {
            // Parent intents are added before the copy, so the copy ends up last in the list,
            // after any parents.
            taskStack.addParentStack(component);
         }

         // intents is the stack's own list, so adding to it changes the TaskStack that is
         // returned.
         final ArrayList intents = taskStack.intents;
         intents.add(I);
         final int count = intents.size();
         // The original intent is attached to every intent in the stack, parents included.
         for(int j = 0; j < count; ++j)
         {
            final Intent intent = (Intent) intents.get(j);
            // Null entries in the stack are skipped instead of failing the loop.
            if(intent != null)
            {
               intent.putExtra("android-support-nav:controller:deepLinkIntent", third);
            }
         }

         return taskStack;
      }

      // Reached only with an empty target list; if failState returns, the method returns null.
      Log2.failState("You must call setDestination() or addDestination() before constructing the deep link");
      return null;
   }

   /**
    * Same lookup as makeDeepLinkBuilder, but throws IllegalArgumentException at the first unknown
    * id.
    */
   public final void verifyDestinations()
   {
      // An empty list passes without error here, unlike in makeDeepLinkBuilder.
      final ArrayList destinations = (ArrayList) this.fifth;
      final int size = destinations.size();
      for(int i = 0; i < size; i++)
      {
         final int id = ((DeepLinkTarget) destinations.get(i)).destinationId;
         if(this.findDestination(id) == null)
         {
            final int defaultId = NavDest.DEFAULT_ID;
            final String name = NavNames.getDisplayName((SignatureVerifier) this.second, id);
            // The message has the same wording as the one in makeDeepLinkBuilder, so both failures
            // read alike.
            throw new IllegalArgumentException(StringBuilders.start("Navigation destination ", name, " cannot be found in the navigation graph ").append((NavGraphNode) this.fourth).toString());
         }
      }
   }


   /**
    * Breadth-first search from the graph root in fourth, so the shallowest destination with the id
    * wins. Returns null when no destination has it.
    */
   public final NavDest findDestination(final int n)
   {
      final NodeDeque queue = new NodeDeque();
      // The root is checked first, so an id equal to the graph's own id returns the graph node
      // itself.
      queue.addLast((NavGraphNode) this.fourth);
      while(!queue.isEmpty())
      {
         final NavDest destination = (NavDest) queue.removeFirst();
         if(destination.info.id == n)
         {
            return destination;
         }

         // Only graph nodes have children; any other destination is a leaf and queues nothing.
         if(destination instanceof NavGraphNode)
         {
            final Iterator iterator = ((NavGraphNode) destination).iterator();
            while(true)
            {
               // Example: a root R with children A, a graph holding X, and B is visited as R, A,
               // B, X.
               final NavGraphIterator children = (NavGraphIterator) iterator;
               if(!children.hasNext())
               {
                  break;
               }

               queue.addLast((NavDest) children.next());
            }
         }
      }

      return null;
   }
}
