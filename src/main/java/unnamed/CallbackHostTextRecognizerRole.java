// A library role (ML Kit / Play services legacy text recognizer, kind 7) moved out of CallbackHost, out of the build.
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
 * Wraps the Play services vision text recognizer, which is loaded through a dynamite module.
 * target holds the Context, pending holds the RecognizerHolder options, and delegate holds the
 * remote recognizer once it exists. running records whether the OCR module download was requested.
 * recognize() loads the recognizer lazily on first use, and release() frees it.
 */
final class CallbackHostTextRecognizerRole implements TextRecognizerDelegate {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   @Override
   public void loadRecognizer() throws TaskException {
      // Does nothing when a recognizer already exists, so repeated calls are cheap.
      Context context = (Context) this.target;
      if (this.delegate == null) {
         try {
            // A missing or unloadable module throws ModuleLoadException, which is turned into a
            // TaskException below.
            IBinder binder = DynamiteLoader.loadModule(context, DynamiteLoader.loaderPolicy, "com.google.android.gms.vision.dynamite")
                  .instantiate("com.google.android.gms.vision.text.ChimeraNativeTextRecognizerCreator");
            int localVersion = ModuleVersions.LOCAL_VERSION;
            NativeTextRecognizerCreator creator;
            if (binder == null) {
               creator = null;
            } else {
               IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.vision.text.internal.client.INativeTextRecognizerCreator");
               // queryLocalInterface returns the creator directly when it lives in this process;
               // otherwise the binder is wrapped in a proxy using the same interface descriptor.
               creator = localInterface instanceof NativeTextRecognizerCreator ? (NativeTextRecognizerCreator) localInterface
                     : new NativeTextRecognizerProxy(binder,
                     "com.google.android.gms.vision.text.internal.client.INativeTextRecognizerCreator", 5);
            }
            ParcelableBytes wrappedContext = new ParcelableBytes(context);
            RecognizerHolder options = (RecognizerHolder) this.pending;
            // The module download is requested at most once per instance; running records that the
            // request was made. Until the download finishes, recognize() keeps failing with code
            // 14.
            if ((this.delegate = ((NativeTextRecognizerProxy) creator).createRecognizer(wrappedContext, options)) == null && !this.running) {
               // the OCR module is missing: request its download once
               Log.d("LegacyTextDelegate", "Request OCR optional module download.");
               NamedVersion[] modules = ModuleInstaller.modules;
               ImmutableEmptyType empty = ImmutableListBase.EMPTY;
               Object[] names = {"ocr"};
               ArrayUtils.checkCount(names, 1);
               // Only the single name "ocr" is passed to the installer.
               ModuleInstaller.install(context, new ArrayHolder(names, 1));
               this.running = true;
            }
         } catch (RemoteException e) {
            // Both failures leave delegate null, so the next recognize() call attempts the whole
            // load again.
            throw new TaskException("Failed to create legacy text recognizer.", e);
         } catch (ModuleLoadException e) {
            throw new TaskException("Failed to load deprecated vision dynamite module.", e);
         }
      }
   }

   @Override
   public TextResult recognize(TaskContext image) throws TaskException {
      if (this.delegate == null) {
         // Loading is deferred until the first recognition rather than done at construction.
         this.loadRecognizer();
      }
      // loadRecognizer can leave delegate null while the module is still downloading.
      if (this.delegate == null) {
         throw new TaskException("Waiting for the text recognition module to be downloaded. Please wait.", 14);
      }
      // Any format other than -1, 17, 35 or 842094169 ends with a TaskException with code 13.
      int format = image.format;
      Bitmap bitmap;
      int parcelRotation;
      // Format -1 is a Bitmap input: its rotation is passed on to the recognizer. The other paths
      // rotate the pixels themselves and send 0 as the rotation.
      if (format == -1) {
         bitmap = image.bitmap;
         parcelRotation = RotationCodes.toDegrees(image.rotation);
      } else {
         if (format != -1) {
            if (format == 17) {
               Checks3.checkNotNull(null);
               throw null;
            }
            if (format != 35) {
               if (format != 842094169) {
                  throw new TaskException("Unsupported image format", 13);
               }
               Checks3.checkNotNull(null);
               throw null;
            }
            Image.Plane[] planes = image.planes();
            Checks3.checkNotNull(planes);
            // Combines the image planes into one buffer laid out for the image's width and height.
            ByteBuffer buffer = ImageConverter.packPlanes(planes, image.width, image.height);
            int width = image.width;
            int height = image.height;
            int rotation = image.rotation;
            byte[] nv21;
            // The backing array is used directly only when it starts at offset 0. Otherwise the
            // bytes from the start to the limit are copied out.
            if (buffer.hasArray() && buffer.arrayOffset() == 0) {
               nv21 = buffer.array();
            } else {
               ((Buffer) buffer).rewind();
               int limit = buffer.limit();
               nv21 = new byte[limit];
               buffer.get(nv21, 0, limit);
            }
            // YUV data is converted to a Bitmap by way of a full-quality JPEG, because YuvImage
            // can only compress, not decode.
            YuvImage yuvImage = new YuvImage(nv21, 17, width, height, null);
            byte[] jpeg;
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
               // The whole frame is compressed at quality 100 to keep the decoded bitmap as close
               // to the source as possible.
               yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
               jpeg = stream.toByteArray();
            } catch (IOException e) {
               Log.w("ImageConvertUtils", "Error closing ByteArrayOutputStream");
               throw new TaskException("Image conversion error from NV21 format", e);
            }
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // Rotation uses the decoded bitmap's own size, not the size reported by the image.
            bitmap = ImageConverter.rotateBitmap(decoded, rotation, decoded.getWidth(), decoded.getHeight());
         } else {
            Bitmap source = image.bitmap;
            Checks3.checkNotNull(source);
            bitmap = ImageConverter.rotateBitmap(source, image.rotation, image.width, image.height);
         }
         // The pixels are already upright on these paths, so sending the image rotation again
         // would rotate them twice.
         parcelRotation = 0;
      }
      ParcelableBytes wrappedBitmap = new ParcelableBytes(bitmap);
      // The parcel carries the image's reported width and height, even when the bitmap was rotated
      // and its sides swapped.
      int width = image.width;
      int height = image.height;
      TextElement[] elements;
      try {
         RemoteProxy recognizer = (RemoteTextRecognizer) this.delegate;
         Checks3.checkNotNull(recognizer);
         Parcel data = recognizer.obtainParcel();
         int version = ParcelVersions.VERSION;
         data.writeStrongBinder(wrappedBitmap);
         data.writeInt(1);
         // The field numbers and value sizes (2 width, 3 height, 4 and 5 zero values, 6 rotation)
         // must match what the remote recognizer reads. Transaction 1 runs recognition;
         // transaction 2 in release() frees the recognizer.
         int header = ParcelWriter.beginHeader(data, 20293);
         ParcelWriter.writeFieldHeader(data, 2, 4);
         data.writeInt(width);
         ParcelWriter.writeFieldHeader(data, 3, 4);
         data.writeInt(height);
         ParcelWriter.writeFieldHeader(data, 4, 4);
         data.writeInt(0);
         ParcelWriter.writeFieldHeader(data, 5, 8);
         data.writeLong(0L);
         ParcelWriter.writeFieldHeader(data, 6, 4);
         data.writeInt(parcelRotation);
         ParcelWriter.endHeader(data, header);
         Parcel reply = recognizer.transact(data, 1);
         // The reply is read into TextElements through their CREATOR and recycled right after, so
         // it must not be used past this point.
         elements = reply.createTypedArray(TextElement.CREATOR);
         reply.recycle();
      } catch (RemoteException e) {
         throw new TaskException("Failed to run legacy text recognizer.", e);
      }
      // group the elements by line, then by word
      SparseArray lines = new SparseArray<>();
      for (TextElement element : elements) {
         SparseArray words = (SparseArray) lines.get(element.lineId);
         if (words == null) {
            words = new SparseArray<>();
            lines.append(element.lineId, words);
         }
         words.append(element.wordId, element);
      }
      // Starts at capacity 4 and grows like the per-line array below.
      Object[] blocks = new Object[4];
      int lineIndex = 0;
      int blockCount = 0;
      while (lineIndex < lines.size()) {
         SparseArray words = (SparseArray) lines.valueAt(lineIndex);
         Object[] lineElements = new Object[4];
         int wordIndex = 0;
         int elementCount = 0;
         while (wordIndex < words.size()) {
            TextElement element = (TextElement) words.valueAt(wordIndex);
            Objects.requireNonNull(element);
            int newCount = elementCount + 1;
            int length = lineElements.length;
            if (length < newCount) {
               // grow the backing array like a list builder
               int newLength = length + (length >> 1) + 1;
               if (newLength < newCount) {
                  int highestOneBit = Integer.highestOneBit(elementCount);
                  newLength = highestOneBit + highestOneBit;
               }
               lineElements = Arrays.copyOf(lineElements, newLength < 0 ? Integer.MAX_VALUE : newLength);
            }
            lineElements[elementCount] = element;
            wordIndex++;
            elementCount = newCount;
         }
         // Only the first elementCount slots are used, so unused capacity at the end of the array
         // never reaches the list.
         ImmutableList lineList = ListFactory.fromArray(lineElements, elementCount);
         AbstractList symbols = CollectionUtils.sort(lineList, new UninitializedMarker(16));
         // Every line holds at least one element, because a line is only created when an element
         // is added to it.
         RotatedRect firstBox = ((TextElement) lineList.get(0)).box;
         ListIteratorView iterator = lineList.listIterator(0);
         // Each min starts at its maximum value and each max at its minimum, so the first corner
         // sets all four.
         int maxX = Integer.MIN_VALUE;
         int maxY = Integer.MIN_VALUE;
         int minY = Integer.MAX_VALUE;
         int minX = Integer.MAX_VALUE;
         // bounding box of all elements in the frame of the first element
         while (iterator.hasNext()) {
            RotatedRect box = ((TextElement) iterator.next()).box;
            int originX = firstBox.centerX;
            float angle = firstBox.angle;
            int negatedOriginY = -firstBox.centerY;
            double angleDegrees = angle;
            double sin = Math.sin(Math.toRadians(angleDegrees));
            double cos = Math.cos(Math.toRadians(angleDegrees));
            Point[] corners = new Point[4];
            int left = box.centerX;
            int boxHeight = box.height;
            int boxWidth = box.width;
            int top = box.centerY;
            corners[0] = new Point(left, top);
            // Moves the element's point so the first element's center becomes the origin.
            corners[0].offset(-originX, negatedOriginY);
            Point first = corners[0];
            int x = first.x;
            double y = first.y;
            // Rotates by the negative of the first element's angle, putting every element into the
            // first element's frame. The int casts truncate toward zero. For the first element
            // itself the point becomes (0, 0), and its corners are (0, 0), (w, 0), (w, h) and (0,
            // h).
            int rotatedX = (int) (x * cos + y * sin);
            first.x = rotatedX;
            int rotatedY = (int) (-x * sin + cos * y);
            first.y = rotatedY;
            // In the rotated frame the remaining corners are found by adding the element's width
            // and height to the rotated point.
            int right = rotatedX + boxWidth;
            corners[1] = new Point(right, rotatedY);
            int bottom = rotatedY + boxHeight;
            corners[2] = new Point(right, bottom);
            corners[3] = new Point(rotatedX, bottom);
            for (int c = 0; c < 4; c++) {
               Point corner = corners[c];
               minX = Math.min(minX, corner.x);
               maxX = Math.max(maxX, corner.x);
               minY = Math.min(minY, corner.y);
               maxY = Math.max(maxY, corner.y);
            }
         }
         // rotate the box back into image coordinates
         int originX = firstBox.centerX;
         float angle = firstBox.angle;
         int originY = firstBox.centerY;
         double angleDegrees = angle;
         double sin = Math.sin(Math.toRadians(angleDegrees));
         double cos = Math.cos(Math.toRadians(angleDegrees));
         // These are the corners of the axis-aligned box, measured in the first element's frame.
         Point[] corners = {new Point(minX, minY), new Point(maxX, minY), new Point(maxX, maxY), new Point(minX, maxY)};
         // This is the inverse of the rotation above. After it, the corners are shifted back by
         // the first element's center, giving the line's rotated outline in image coordinates.
         for (int c = 0; c < 4; c++) {
            Point corner = corners[c];
            double px = corner.x;
            double py = corner.y;
            // Rotates by the positive angle, which undoes the earlier rotation, with the same
            // truncation toward zero.
            corner.x = (int) (px * cos - py * sin);
            corner.y = (int) (px * sin + py * cos);
            corner.offset(originX, originY);
         }
         List cornerList = Arrays.asList(corners);
         // The line text is joined from the symbols after sorting them again with Comparator16.
         String text = TextJoiner.join(CollectionUtils.sort(symbols, new Comparator16(16)));
         // Gives the axis-aligned rectangle that encloses the four rotated corners.
         Rect bounds = PointGeometry.boundingRect(cornerList);
         // most frequent language among the symbols
         HashMap counts = new HashMap<>();
         Iterator symbolIterator = symbols.iterator();
         while (symbolIterator.hasNext()) {
            // The counts are keyed by each symbol's language string. For example, the languages
            // en, en, de give en=2 and de=1, so en wins.
            String symbolLanguage = (String) ((RecognizedElement) symbolIterator.next()).language;
            int count;
            if (counts.containsKey(symbolLanguage)) {
               count = (Integer) counts.get(symbolLanguage);
            } else {
               count = 0;
            }
            count++;
            counts.put(symbolLanguage, count);
         }
         Set entries = counts.entrySet();
         String language;
         // Ties go to the entry that the HashMap iterates first. No symbols, or a blank winning
         // language, gives "und".
         if (entries.isEmpty() || TextChecks.isBlank(language = (String) ((Map.Entry) Collections.max(entries, EntryComparators.byValue)).getKey())) {
            language = "und";
         }
         // Each line becomes one block holding its text, bounds, corner list, language and
         // symbols.
         RectListHolder block = new RectListHolder(text, bounds, cornerList, language, symbols);
         int newCount = blockCount + 1;
         int length = blocks.length;
         if (length < newCount) {
            int newLength = length + (length >> 1) + 1;
            if (newLength < newCount) {
               int highestOneBit = Integer.highestOneBit(blockCount);
               newLength = highestOneBit + highestOneBit;
            }
            blocks = Arrays.copyOf(blocks, newLength < 0 ? Integer.MAX_VALUE : newLength);
         }
         blocks[blockCount] = block;
         lineIndex++;
         blockCount = newCount;
      }
      ImmutableList blockList = ListFactory.fromArray(blocks, blockCount);
      // The full text joins all blocks after sorting them with CaseFunction(15). The returned list
      // keeps the blocks in line-id order.
      String fullText = TextJoiner.join(CollectionUtils.sort(blockList, new CaseFunction(15)));
      return new TextResult(fullText, blockList);
   }

   @Override
   public void release() {
      // The switch has only a default branch, so it runs the same way whatever the kind is.
      switch (this.kind) {
         default: {
            // The recognizer is released at most once; delegate is cleared even when the release
            // transaction fails.
            RemoteProxy recognizer = (RemoteTextRecognizer) this.delegate;
            if (recognizer != null) {
               try {
                  // Transaction 2 is one-way and does not wait for the remote side to finish.
                  recognizer.transactOneway(recognizer.obtainParcel(), 2);
               } catch (RemoteException e) {
                  Log.e("LegacyTextDelegate", "Failed to release legacy text recognizer.", e);
               }
               this.delegate = null;
            }
            return;
         }
      }
   }

   /**
    * Kind 7, with empty RecognizerHolder options. delegate starts null and running starts false,
    * so the first recognize() triggers loading and, if needed, one download request.
    */
   public CallbackHostTextRecognizerRole(Context context) {
      this.kind = 7;
      this.pending = new RecognizerHolder(null);
      this.target = context;
   }

}
