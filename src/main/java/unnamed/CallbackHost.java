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

public final class CallbackHost implements FaceGestureListener, ICallback, TextRecognizerDelegate {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   public CallbackHost(int kind) {
      this.kind = kind;
   }

   public Stylesheet parseStylesheet(CssTokenizer tokenizer) {
      Stylesheet stylesheet = new Stylesheet(0);
      try {
         while (!tokenizer.atEnd()) {
            // The "<!--" and "-->" markers are skipped between rules. A rule set that cannot be
            // read ends the parse.
            if (tokenizer.consumeString("<!--") || tokenizer.consumeString("-->")) {
               continue;
            }
            if (tokenizer.consumeChar('@')) {
               this.parseAtRule(stylesheet, tokenizer);
               continue;
            }
            if (!this.parseRuleSet(stylesheet, tokenizer)) {
               return stylesheet;
            }
         }
         return stylesheet;
      } catch (CssParseException e) {
         // A parse error keeps the rules read so far instead of discarding the whole stylesheet.
         Log.e("CSSParser", "CSS parser terminated early due to error: " + e.getMessage());
         return stylesheet;
      }
   }

   public CallbackHost(CrashReporter reporter, boolean large) {
      this.kind = 6;
      this.delegate = reporter;
      this.pending = new AtomicReference<>(null);
      this.running = large;
      // The buffer is 8192 bytes when large is set, otherwise 1024. The mark starts false.
      ByteChunkBuffer buffer = new ByteChunkBuffer(large ? 8192 : 1024);
      this.target = new AtomicMarkableReference<>(buffer, false);
   }

   public static ArrayList parseMediaTypes(CssTokenizer tokenizer) {
      ArrayList list = new ArrayList<>();
      while (!tokenizer.atEnd()) {
         String input = (String) tokenizer.input;
         boolean atEnd = tokenizer.atEnd();
         String name = null;
         if (!atEnd) {
            int start = tokenizer.position;
            char first = input.charAt(start);
            // Media type names are ASCII letters only. Anything else ends the list, and an unknown
            // name is skipped rather than failing.
            if (first >= 'A' && first <= 'Z' || first >= 'a' && first <= 'z') {
               // consume the rest of the identifier
               for (int next = tokenizer.nextChar(); next >= 65 && next <= 90 || next >= 97 && next <= 122; next = tokenizer.nextChar()) {
               }
               name = input.substring(start, tokenizer.position);
            } else {
               tokenizer.position = start;
            }
         }
         if (name == null) {
            break;
         }
         try {
            list.add(MediaType.valueOf(name));
         } catch (IllegalArgumentException e) {
            // unknown media types are skipped
         }
         // Parsing continues only while a separator follows the name.
         if (!tokenizer.skipSeparator()) {
            break;
         }
      }
      return list;
   }

   /**
    * Matches compound index against ancestors[ancestorIndex]. The ancestors list runs root first.
    * A compound's combinator relates it to compound index - 1, so matching walks from the last
    * compound towards the first.
    */
   public static boolean matchAncestors(Selector selector, int index, ArrayList ancestors, int ancestorIndex) {
      SimpleSelector simple = (SimpleSelector) selector.compounds.get(index);
      SvgElement element = (SvgElement) ancestors.get(ancestorIndex);
      if (matchesCompound(simple, element)) {
         Combinator combinator = simple.combinator;
         if (combinator == Combinator.DESCENDANT) {
            // With a descendant combinator, any earlier ancestor may match the previous compound,
            // so each one is tried in turn moving towards the root. Reaching the root without a
            // match fails.
            if (index != 0) {
               do {
                  if (ancestorIndex <= 0) {
                     return false;
                  }
                  ancestorIndex--;
               } while (!matchAncestors(selector, index - 1, ancestors, ancestorIndex));
            }
            return true;
         }
         if (combinator == Combinator.CHILD) {
            return matchAncestors(selector, index - 1, ancestors, ancestorIndex - 1);
         }
         int position = indexInParent(ancestors, ancestorIndex, element);
         if (position > 0) {
            return matchParentSelector(selector, index - 1, ancestors, ancestorIndex, (SvgElement) element.parent.getChildren().get(position - 1));
         }
      }
      return false;
   }

   /**
    * element is not in ancestors here. ancestorIndex points at its parent, so a child combinator
    * checks that same index, and a descendant combinator tries the parent first.
    */
   public static boolean matchParentSelector(Selector selector, int index, ArrayList ancestors, int ancestorIndex, SvgElement element) {
      SimpleSelector simple = (SimpleSelector) selector.compounds.get(index);
      if (matchesCompound(simple, element)) {
         Combinator combinator = simple.combinator;
         if (combinator == Combinator.DESCENDANT) {
            if (index != 0) {
               for (; ancestorIndex >= 0; ancestorIndex--) {
                  if (matchAncestors(selector, index - 1, ancestors, ancestorIndex)) {
                     return true;
                  }
               }
               return false;
            }
            return true;
         }
         if (combinator == Combinator.CHILD) {
            return matchAncestors(selector, index - 1, ancestors, ancestorIndex);
         }
         // Sibling combinator: the previous compound is matched against the preceding child of the
         // same parent, at the same ancestor depth.
         int position = indexInParent(ancestors, ancestorIndex, element);
         if (position > 0) {
            return matchParentSelector(selector, index - 1, ancestors, ancestorIndex, (SvgElement) element.parent.getChildren().get(position - 1));
         }
      }
      return false;
   }

   public static boolean matchesCompound(SimpleSelector simple, SvgElement element) {
      String tag = simple.tag;
      // Tag names are compared in lower case with Locale.US, so a user locale cannot change the
      // case mapping. A null tag matches any element.
      if (tag == null || tag.equals(element.getName().toLowerCase(Locale.US))) {
         ArrayList attributes = simple.attributes;
         if (attributes != null) {
            int size = attributes.size();
            int i = 0;
            while (i < size) {
               Object o = attributes.get(i);
               i++;
               ParsedEntry entry = (ParsedEntry) o;
               String name = entry.name;
               String value = entry.label;
               // Only id and class attribute conditions are supported. Any other attribute makes
               // the compound fail to match.
               if (!name.equals("id")) {
                  if (!name.equals("class")) {
                     return false;
                  }
                  List classes = element.children;
                  if (classes == null || !classes.contains(value)) {
                     return false;
                  }
               } else if (!value.equals(element.id)) {
                  return false;
               }
            }
         }
         ArrayList predicates = simple.predicates;
         if (predicates != null) {
            int size = predicates.size();
            for (int i = 0; i < size; i++) {
               if (!((SelectorPredicate) predicates.get(i)).matches(element)) {
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * ancestors is built root first, so its last index is the direct parent. For an element with no
    * parent, last is -1.
    */
   public static boolean matchSelector(Selector selector, SvgElement element) {
      ArrayList ancestors = new ArrayList<>();
      SvgContainer parent = element.parent;
      while (parent != null) {
         ancestors.add(0, parent);
         parent = ((SvgChild) parent).parent;
      }
      int last = ancestors.size() - 1;
      ArrayList compounds = selector.compounds;
      int count = compounds == null ? 0 : compounds.size();
      if (count == 1) {
         return matchesCompound((SimpleSelector) compounds.get(0), element);
      }
      return matchParentSelector(selector, count - 1, ancestors, last, element);
   }

   public void parseAtRule(Stylesheet stylesheet, CssTokenizer tokenizer) throws CssParseException {
      String ruleName = tokenizer.readIdent();
      String input = (String) tokenizer.input;
      tokenizer.skipWhitespace();
      if (ruleName == null) {
         throw new CssParseException("Invalid '@' rule");
      }
      int depth = 0;
      // running is true while a matching @media block is parsed, so a nested @media or @import
      // inside it falls through to the "ignored rule" skipping below.
      if (!this.running && ruleName.equals("media")) {
         ArrayList mediaTypes = parseMediaTypes(tokenizer);
         if (!tokenizer.consumeChar('{')) {
            throw new CssParseException("Invalid @media rule: missing rule set");
         }
         tokenizer.skipWhitespace();
         MediaType deviceType = (MediaType) this.target;
         int size = mediaTypes.size();
         int i = 0;
         while (true) {
            if (i >= size) {
               // no matching media type: parse and discard the block
               this.parseStylesheet(tokenizer);
               break;
            }
            MediaType type = (MediaType) mediaTypes.get(i);
            i++;
            if (type == MediaType.all || type == deviceType) {
               this.running = true;
               stylesheet.addMedia(this.parseStylesheet(tokenizer));
               this.running = false;
               break;
            }
         }
         // A missing closing brace is tolerated only at the end of the input.
         if (!tokenizer.atEnd() && !tokenizer.consumeChar('}')) {
            throw new CssParseException("Invalid @media rule: expected '}' at end of rule set");
         }
      } else {
         String argument = null;
         if (!this.running && ruleName.equals("import")) {
            if (!tokenizer.atEnd()) {
               int start = tokenizer.position;
               if (tokenizer.consumeString("url(")) {
                  tokenizer.skipWhitespace();
                  String url = tokenizer.readString();
                  if (url == null) {
                     // unquoted url, with CSS escapes
                     StringBuilder builder = new StringBuilder();
                     while (!tokenizer.atEnd()) {
                        char ch = input.charAt(tokenizer.position);
                        if (ch == '\'' || ch == '"' || ch == '(' || ch == ')' || EraserSettings.isWhitespace(ch)
                              || Character.isISOControl((int) ch)) {
                           break;
                        }
                        tokenizer.position++;
                        // A backslash at the end of input is dropped. A backslash before a
                        // newline, carriage return or form feed is a line continuation and adds
                        // nothing.
                        if (ch == '\\') {
                           if (tokenizer.atEnd()) {
                              continue;
                           }
                           ch = input.charAt(tokenizer.position++);
                           if (ch == '\n' || ch == '\r' || ch == '\f') {
                              continue;
                           }
                           int code = CssTokenizer.hexValue(ch);
                           if (code != -1) {
                              // A hex escape takes at most six digits in total, e.g. "\41" gives
                              // 4*16+1 = 65, which is 'A'. The cast to char keeps only the low 16
                              // bits of larger values.
                              for (int digits = 1; digits <= 5 && !tokenizer.atEnd(); digits++) {
                                 int digit = CssTokenizer.hexValue(input.charAt(tokenizer.position));
                                 if (digit == -1) {
                                    break;
                                 }
                                 tokenizer.position++;
                                 code = code * 16 + digit;
                              }
                              builder.append((char) code);
                              continue;
                           }
                        }
                        builder.append(ch);
                     }
                     if (builder.length() == 0) {
                        url = null;
                     } else {
                        url = builder.toString();
                     }
                  }
                  // If no url could be read, or the closing ')' is missing, the position goes back
                  // to start so that a quoted string can be tried instead.
                  if (url == null) {
                     tokenizer.position = start;
                  } else {
                     tokenizer.skipWhitespace();
                     if (!tokenizer.atEnd() && !tokenizer.consumeString(")")) {
                        tokenizer.position = start;
                     } else {
                        argument = url;
                     }
                  }
               }
            }
            // The import target and its media list are only checked for syntax; nothing is loaded.
            if ((argument == null ? tokenizer.readString() : argument) == null) {
               throw new CssParseException("Invalid @import rule: expected string or url()");
            }
            tokenizer.skipWhitespace();
            parseMediaTypes(tokenizer);
            if (!tokenizer.atEnd() && !tokenizer.consumeChar(';')) {
               throw new CssParseException("Invalid @media rule: expected '}' at end of rule set");
            }
         } else if (!ruleName.equals("font-face")) {
            Log.w("CSSParser", "Ignoring @" + ruleName + " rule");
            // skip to the end of the rule, including nested blocks
            while (!tokenizer.atEnd()) {
               int code = tokenizer.nextCode();
               if (code == 59 && depth == 0) {
                  break;
               }
               if (code == 123) {
                  depth++;
                  continue;
               }
               if (code == 125 && depth > 0 && --depth == 0) {
                  break;
               }
            }
         } else {
            if (tokenizer.consumeChar('{') && !tokenizer.atEnd()) {
               int start = tokenizer.position;
               int ch = input.charAt(start);
               int end = start;
               // The body runs up to the first '}'. end stays one past the last character read
               // before it.
               for (; ch != -1 && ch != 125; ch = tokenizer.nextChar()) {
                  end = tokenizer.position + 1;
               }
               if (tokenizer.position > start) {
                  argument = input.substring(start, end);
               } else {
                  tokenizer.position = start;
               }
            }
            if (argument != null && argument.length() > 0) {
               Context context = (Context) this.delegate;
               HashMap fonts = stylesheet.fonts;
               EraserSettings scanner = new EraserSettings(argument);
               scanner.skipWhitespace();
               String fontData = "";
               String fontFamily = "";
               // Only font-family and src are read. Any other property ends the scan, so a
               // font-family that comes after src is never seen.
               while (true) {
                  String property = scanner.readUntil(':', false);
                  if (property.equals("font-family")) {
                     scanner.expect(':');
                     scanner.skipWhitespace();
                     fontFamily = scanner.readUntil(';', false).trim();
                     scanner.expect(';');
                     scanner.skipWhitespace();
                     continue;
                  }
                  if (property.equals("src")) {
                     scanner.expect(':');
                     if (!scanner.readUntil('(', false).equals("url")) {
                        break;
                     }
                     scanner.expect('(');
                     scanner.expect('"');
                     // Only an inline base64 data URL is accepted. A format() hint that does not
                     // name truetype drops the font.
                     if (!scanner.readUntil(',', false).equals("data:application/octet-stream;base64")) {
                        break;
                     }
                     scanner.expect(',');
                     fontData = scanner.readUntil('"', false);
                     scanner.expect('"');
                     scanner.expect(')');
                     scanner.skipWhitespace();
                     String rest = scanner.readUntil('}', false);
                     if (rest.contains("format(") && !rest.contains("truetype")) {
                        break;
                     }
                  }
                  if (fontData.length() > 0) {
                     byte[] bytes = Base64.decode(fontData, 0);
                     if (context != null) {
                        // Typeface can only load from a file, so write a temporary copy
                        String fileName = Strings.concat("svg_", fontFamily, ".ttf");
                        try {
                           try (FileOutputStream stream = context.openFileOutput(fileName, 0)) {
                              stream.write(bytes);
                           }
                           Typeface typeface = Typeface.createFromFile(context.getFilesDir().getAbsolutePath() + "/"
                                 + fileName);
                           context.deleteFile(fileName);
                           if (typeface != null) {
                              fonts.put(fontFamily, typeface);
                           }
                        } catch (Exception e) {
                           // the embedded font is ignored
                        }
                     }
                  }
                  break;
               }
            }
            tokenizer.consumeChar('}');
         }
      }
      tokenizer.skipWhitespace();
   }

   /**
    * Serial queue for kind 5: only one task is in flight at a time. Later calls queue under the
    * target lock, and release() hands the queue on. dispatch runs outside the lock so the executor
    * is never called while the lock is held.
    */
   public void execute(Runnable runnable, Executor executor) {
      synchronized (this.target) {
         if (this.running) {
            ((ArrayDeque) this.pending).add(new QueuedTask(runnable, executor));
            return;
         }
         this.running = true;
      }
      this.dispatch(runnable, executor);
   }

   /**
    * Returns 0 when there is no ancestor at that index, and callers treat 0 as "no preceding
    * sibling". Returns -1 when the ancestor is not the element's parent.
    */
   public static int indexInParent(ArrayList ancestors, int index, SvgElement element) {
      int position = 0;
      if (index < 0) {
         return 0;
      }
      Object ancestor = ancestors.get(index);
      SvgContainer parent = element.parent;
      if (ancestor == parent) {
         for (SvgChild child : (List<SvgChild>) parent.getChildren()) {
            if (child == element) {
               return position;
            }
            position++;
         }
      }
      return -1;
   }

   /**
    * Returns false when no selector can be read, and that ends parseStylesheet. Every selector in
    * the list shares one Style object.
    */
   public boolean parseRuleSet(Stylesheet stylesheet, CssTokenizer tokenizer) throws CssParseException {
      ArrayList selectors = tokenizer.readSelectorList();
      if (selectors != null && !selectors.isEmpty()) {
         if (!tokenizer.consumeChar('{')) {
            throw new CssParseException("Malformed rule block: expected '{'");
         }
         tokenizer.skipWhitespace();
         Style style = new Style();
         HashMap properties;
         do {
            String name = tokenizer.readIdent();
            tokenizer.skipWhitespace();
            if (!tokenizer.consumeChar(':')) {
               throw new CssParseException("Expected ':'");
            }
            tokenizer.skipWhitespace();
            String value = tokenizer.readValue();
            if (value == null) {
               throw new CssParseException("Expected property value");
            }
            tokenizer.skipWhitespace();
            // !important is accepted and then ignored.
            if (tokenizer.consumeChar('!')) {
               tokenizer.skipWhitespace();
               if (!tokenizer.consumeString("important")) {
                  throw new CssParseException("Malformed rule set: found unexpected '!'");
               }
               tokenizer.skipWhitespace();
            }
            tokenizer.consumeChar(';');
            Context context = (Context) this.delegate;
            properties = style.properties;
            LengthParser.parseProperty(context, style, name, value, properties);
            tokenizer.skipWhitespace();
         } while (!tokenizer.atEnd() && !tokenizer.consumeChar('}'));
         tokenizer.skipWhitespace();
         stylesheet.fonts.putAll(properties);
         int size = selectors.size();
         for (int i = 0; i < size; i++) {
            Selector selector = (Selector) selectors.get(i);
            DocumentContext source = (DocumentContext) this.pending;
            StyleRule rule = new StyleRule();
            rule.selector = selector;
            rule.style = style;
            rule.source = source;
            stylesheet.addRule(rule);
         }
         return true;
      }
      return false;
   }

   @Override
   public void failure(ClientException e) {
      e.printStackTrace();
      ((OneDriveAuth) this.delegate).reportFailure(e.toString(), (AccountListener) this.pending);
   }

   @Override
   public void loadRecognizer() throws TaskException {
      Context context = (Context) this.target;
      if (this.delegate == null) {
         try {
            IBinder binder = DynamiteLoader.loadModule(context, DynamiteLoader.loaderPolicy, "com.google.android.gms.vision.dynamite")
                  .instantiate("com.google.android.gms.vision.text.ChimeraNativeTextRecognizerCreator");
            int localVersion = ModuleVersions.LOCAL_VERSION;
            NativeTextRecognizerCreator creator;
            if (binder == null) {
               creator = null;
            } else {
               IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.vision.text.internal.client.INativeTextRecognizerCreator");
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
               ModuleInstaller.install(context, new ArrayHolder(names, 1));
               this.running = true;
            }
         } catch (RemoteException e) {
            throw new TaskException("Failed to create legacy text recognizer.", e);
         } catch (ModuleLoadException e) {
            throw new TaskException("Failed to load deprecated vision dynamite module.", e);
         }
      }
   }

   @Override
   public TextResult recognize(TaskContext image) throws TaskException {
      if (this.delegate == null) {
         this.loadRecognizer();
      }
      // loadRecognizer can leave delegate null while the module is still downloading.
      if (this.delegate == null) {
         throw new TaskException("Waiting for the text recognition module to be downloaded. Please wait.", 14);
      }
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
               yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
               jpeg = stream.toByteArray();
            } catch (IOException e) {
               Log.w("ImageConvertUtils", "Error closing ByteArrayOutputStream");
               throw new TaskException("Image conversion error from NV21 format", e);
            }
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            bitmap = ImageConverter.rotateBitmap(decoded, rotation, decoded.getWidth(), decoded.getHeight());
         } else {
            Bitmap source = image.bitmap;
            Checks3.checkNotNull(source);
            bitmap = ImageConverter.rotateBitmap(source, image.rotation, image.width, image.height);
         }
         parcelRotation = 0;
      }
      ParcelableBytes wrappedBitmap = new ParcelableBytes(bitmap);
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
         ImmutableList lineList = ListFactory.fromArray(lineElements, elementCount);
         AbstractList symbols = CollectionUtils.sort(lineList, new UninitializedMarker(16));
         // Every line holds at least one element, because a line is only created when an element
         // is added to it.
         RotatedRect firstBox = ((TextElement) lineList.get(0)).box;
         ListIteratorView iterator = lineList.listIterator(0);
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
            corners[0].offset(-originX, negatedOriginY);
            Point first = corners[0];
            int x = first.x;
            double y = first.y;
            int rotatedX = (int) (x * cos + y * sin);
            first.x = rotatedX;
            int rotatedY = (int) (-x * sin + cos * y);
            first.y = rotatedY;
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
         Point[] corners = {new Point(minX, minY), new Point(maxX, minY), new Point(maxX, maxY), new Point(minX, maxY)};
         // This is the inverse of the rotation above. After it, the corners are shifted back by
         // the first element's center, giving the line's rotated outline in image coordinates.
         for (int c = 0; c < 4; c++) {
            Point corner = corners[c];
            double px = corner.x;
            double py = corner.y;
            corner.x = (int) (px * cos - py * sin);
            corner.y = (int) (px * sin + py * cos);
            corner.offset(originX, originY);
         }
         List cornerList = Arrays.asList(corners);
         String text = TextJoiner.join(CollectionUtils.sort(symbols, new Comparator16(16)));
         Rect bounds = PointGeometry.boundingRect(cornerList);
         // most frequent language among the symbols
         HashMap counts = new HashMap<>();
         Iterator symbolIterator = symbols.iterator();
         while (symbolIterator.hasNext()) {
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
      String fullText = TextJoiner.join(CollectionUtils.sort(blockList, new CaseFunction(15)));
      return new TextResult(fullText, blockList);
   }

   @Override
   public void success(Object result) {
      User user = (User) result;
      AccountListener listener = (AccountListener) this.pending;
      OneDriveAuth auth = (OneDriveAuth) this.delegate;
      auth.signedIn = true;
      Reference activityRef = auth.activityRef;
      DriveHolder holder = auth.driveHolder;
      // The drive holder is rebuilt when there is none, or when this callback was created with
      // running false. Otherwise the existing holder is reused and only gets the new client.
      if (holder == null || !this.running) {
         Context context = (Context) activityRef.get();
         holder = new DriveHolder();
         OneDriveFile.sharedWithMeName = context.getString(R.string.shared_with_me);
         auth.driveHolder = holder;
      }
      holder.graphClient = (IGraphServiceClient) this.target;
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

   @Override
   public void release() {
      // Kind 5 hands over to the next queued task with running left true. Only an empty queue sets
      // running back to false, so execute() starts a new run only after the queue has drained.
      switch (this.kind) {
         case 5: {
            // run the next queued task, or mark the queue idle
            QueuedTask task;
            synchronized (this.target) {
               if (((ArrayDeque) this.pending).isEmpty()) {
                  this.running = false;
                  return;
               }
               task = (QueuedTask) ((ArrayDeque) this.pending).remove();
            }
            Executor executor = task.executor;
            this.dispatch(task.runnable, executor);
            return;
         }
         default: {
            // The recognizer is released at most once; delegate is cleared even when the release
            // transaction fails.
            RemoteProxy recognizer = (RemoteTextRecognizer) this.delegate;
            if (recognizer != null) {
               try {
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

   public void dispatch(Runnable runnable, Executor executor) {
      DispatchTask task = new DispatchTask(8, this, runnable);
      try {
         executor.execute(task);
      } catch (RejectedExecutionException e) {
         // A rejected task still has to advance the queue. Without this release, running would
         // stay true and every later task would wait forever.
         this.release();
      }
   }

   public CallbackHost(OneDriveAuth auth, boolean running, IGraphServiceClient client, AccountListener listener) {
      this.kind = 4;
      this.running = running;
      this.target = client;
      this.pending = listener;
      this.delegate = auth;
   }

   public CallbackHost() {
      this.kind = 5;
      this.target = new Object();
      this.pending = new ArrayDeque<>();
      this.delegate = new AtomicReference<>();
   }

   public CallbackHost(Context context) {
      this.kind = 7;
      this.pending = new RecognizerHolder(null);
      this.target = context;
   }

}
