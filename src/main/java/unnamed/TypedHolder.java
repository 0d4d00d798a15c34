/*
 * Bundles several independent helpers, chosen by the constructor: an ImageReader wrapper whose
 * calls share one lock, a page list parsed from and written back to 1-based range text, camera
 * dynamic range helpers, an HTTP interceptor that attaches and refreshes Google bearer tokens, a
 * SingleObserver that runs a consumer on subscribe, a logger factory, a completion listener queue,
 * and a library list that sorts items and builds a sectioned song adapter. The static range
 * methods chain: findHdrCandidate tests each candidate through isWithinConstraints, which defers
 * to isCompatible, while updateConstraints narrows the constraint set between resolutions. For
 * page lists, parseRange fills the list and sets flag, and the edit methods call rebuildText to
 * keep the text in step.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.Adapter;

import androidx.core.util.Preconditions;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.quabevel.mobilesheetsfree.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.SubstituteLogger;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One class serving several unrelated roles; the constructor used fixes the type, and each role
 * reads value, secondary and flag its own way. Calling a method meant for another type fails
 * with a ClassCastException.
 */
public final class TypedHolder implements ImageReaderProxy, HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler, SingleObserver, ILoggerFactory {
   // Selects the role of this instance; the other fields are interpreted according to it
   public final int type;
   /**
    * Per role: the ImageReader, page list, camera characteristics, last fetched token, downstream
    * observer, logger map, listener queue (created lazily) or library item list.
    */
   public Object value;
   /**
    * Per role: listener cleared, text parsed, ten-bit output supported, 401 retry used, subscribe
    * failed, flag handed to new loggers, flush in progress, or natural sort order selected.
    */
   public boolean flag;
   /**
    * Per role: the lock object, page text, DynamicRangesCompat, credential, onSubscribe consumer,
    * logger event queue, queue lock, or view binder.
    */
   public Object secondary;

   /**
    * Handles only the logger factory (6), the listener queue (7) and, for any other int, the
    * library list, which starts with natural ordering selected through flag.
    */
   public TypedHolder(int type) {
      this.type = type;
      switch (type) {
         case 6:
            flag = false;
            value = new HashMap<>();
            secondary = new LinkedBlockingQueue<>();
            return;
         case 7:
            secondary = new Object();
            return;
         default:
            value = new ArrayList<>();
            flag = true;
            secondary = new SongViewBinder();
            return;
      }
   }

   // Encoding 2 is the unspecified HDR encoding, 1 is SDR, 0 is unspecified
   public static boolean isCompatible(DynamicRange rangeToResolve, DynamicRange candidate) {
      boolean fullySpecified = candidate.isFullySpecified();
      int encoding = candidate.encoding;
      // Throws IllegalStateException for a candidate that is not fully specified, before any
      // comparison.
      Preconditions.checkState(fullySpecified, "Fully specified range is not actually fully specified.");
      int requestedEncoding = rangeToResolve.encoding;
      // A request for encoding 2 rejects a candidate of encoding 1 but accepts any other encoding.
      if (requestedEncoding == 2 && encoding == 1) {
         return false;
      } else if (requestedEncoding != 2 && requestedEncoding != 0 && requestedEncoding != encoding) {
         return false;
      } else {
         int requestedBitDepth = rangeToResolve.bitDepth;
         // Requested depth 0 accepts any depth, otherwise depths must be equal; for example,
         // request (encoding 0, depth 10) against candidate (encoding 1, depth 8) returns false.
         return requestedBitDepth == 0 || requestedBitDepth == candidate.bitDepth;
      }
   }

   /**
    * Returns the first candidate, in the set's insertion order, whose encoding is not 1 and that
    * passes the constraint and compatibility checks; a request for encoding 1 returns null at
    * once, as does a set with no match.
    */
   public static DynamicRange findHdrCandidate(DynamicRange rangeToResolve, LinkedHashSet candidates, HashSet constraints) {
      if (rangeToResolve.encoding == 1) {
         return null;
      }
      for (DynamicRange candidate : (LinkedHashSet<DynamicRange>) candidates) {
         // Null or partly specified candidates throw rather than being skipped.
         Preconditions.checkNotNull(candidate, "Fully specified DynamicRange cannot be null.");
         int encoding = candidate.encoding;
         Preconditions.checkState(candidate.isFullySpecified(), "Fully specified DynamicRange must have fully defined encoding.");
         if (encoding != 1 && isWithinConstraints(rangeToResolve, candidate, constraints)) {
            return candidate;
         }
      }
      return null;
   }

   public static boolean isWithinConstraints(DynamicRange rangeToResolve, DynamicRange candidate, HashSet constraints) {
      // A candidate outside the constraint set is logged and rejected without checking
      // compatibility.
      if (!constraints.contains(candidate)) {
         CameraLogger.d("DynamicRangeResolver", "Candidate Dynamic range is not within constraints.\nDynamic range to resolve:\n  " + rangeToResolve + "\nCandidate dynamic range:\n  " + candidate);
         return false;
      } else {
         return isCompatible(rangeToResolve, candidate);
      }
   }

   public static void updateConstraints(HashSet constraints, DynamicRange range, DynamicRangesCompat rangesInfo) {
      // Narrows constraints in place to their intersection with the range's own capture
      // constraints; calling it with an empty set throws IllegalStateException.
      Preconditions.checkState(!constraints.isEmpty(), "Cannot update already-empty constraints.");
      Set newConstraints = ((DynamicRangeProfilesCompatImpl) rangesInfo.impl).getDynamicRangeCaptureRequestConstraints(range);
      // An empty constraint set for the range leaves the existing constraints unchanged.
      if (!newConstraints.isEmpty()) {
         // The copy is taken before retainAll so the error message can show the constraints as
         // they were.
         HashSet previousConstraints = new HashSet<>(constraints);
         constraints.retainAll(newConstraints);
         if (constraints.isEmpty()) {
            String joinedNew = TextUtils.join("\n  ", newConstraints);
            String joinedPrevious = TextUtils.join("\n  ", previousConstraints);
            String message = "Constraints of dynamic range cannot be combined with existing constraints.\nDynamic range:\n  "
                    + range + "\nConstraints:\n  " + joinedNew + "\nExisting constraints:\n  " + joinedPrevious;
            // By the time this throws, constraints has already been emptied by retainAll.
            throw new IllegalArgumentException(message);
         }
      }
   }

   /**
    * Type 0: the private lock object in secondary guards every reader call below, and flag starts
    * true while no listener is installed.
    */
   public TypedHolder(ImageReader reader) {
      this.type = 0;
      this.secondary = new Object();
      this.flag = true;
      this.value = reader;
   }

   /**
    * Type 1: on empty text parseRange does nothing, so the page list stays empty, flag stays false
    * and secondary stays null, making toString return null.
    */
   public TypedHolder(String text) {
      this.type = 1;
      this.value = new BeatCounter();
      this.flag = false;
      this.parseRange(text);
   }

   /**
    * Copies a type 1 holder: the text string is shared, the other page list goes to BeatCounter's
    * copy constructor, and flag is carried over.
    */
   public TypedHolder(TypedHolder other) {
      this.type = 1;
      this.value = new BeatCounter();
      this.flag = false;
      this.secondary = (String) other.secondary;
      this.value = new BeatCounter((BeatCounter) other.value);
      this.flag = other.flag;
   }

   /**
    * Type 3 adds a bearer token to requests and retries once on a 401; value caches the last
    * token fetched.
    */
   public TypedHolder(GoogleAccountCredential credential) {
      this.type = 3;
      // value stays null until intercept fetches the first token.
      this.secondary = credential;
   }

   /**
    * Type 2: keeps the characteristics and their dynamic range profiles, and sets flag when the
    * capability list contains 18.
    */
   public TypedHolder(CameraCharacteristicsCompat characteristics) {
      this.type = 2;
      this.value = characteristics;
      this.secondary = DynamicRangesCompat.fromCameraCharacteristics(characteristics);
      int[] capabilities = (int[]) characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
      boolean supported = false;
      // A missing capability array leaves flag false.
      if (capabilities != null) {
         // 18 is the ten-bit dynamic range output capability
         for (int capability : capabilities) {
            if (capability == 18) {
               supported = true;
               break;
            }
         }
      }
      this.flag = supported;
   }

   /**
    * buildAdapter groups items in list order, so sortItems normally runs between adding and
    * building.
    */
   public void addItem(LibraryListItem item) {
      ((ArrayList) this.value).add(item);
   }

   /**
    * Negative pages are ignored, and an index that is negative or at or past the end appends
    * instead of inserting; with 3 pages, index 5 puts the page at position 3.
    */
   public void insertPage(int index, int page, boolean updateText) {
      if (page >= 0) {
         BeatCounter pages = (BeatCounter) this.value;
         if (index >= pages.size || index < 0) {
            pages.add(page);
         } else {
            pages.insert(index, page);
         }
         if (updateText) {
            this.rebuildText();
         }
      }
   }

   /**
    * Groups the list items into sections by key, builds one SimpleListAdapter per section, and
    * fills songAdapter's three parallel row arrays. Each section adds rowCount+1 entries to each:
    * the section's adapter, positions 0 up to rowCount, and the section index. Header labels and
    * the items themselves go into songAdapter.items in section order.
    */
   public void buildAdapter(Context context, SongAdapter songAdapter, int itemLayout, int captionViewId, int iconViewId, int countViewId,
           boolean showIcons, float textSize, boolean sectionByTitle, boolean headerFirst) {
      SongViewBinder viewBinder = (SongViewBinder) this.secondary;
      songAdapter.hasHeaderItem = headerFirst;
      TreeMap sections = songAdapter.sections;
      // A zero view id turns its column off; captions are also dropped when simple titles are
      // forced.
      boolean showCaption = !AppFlags.showSimpleSongTitles && captionViewId != 0;
      boolean showCount = AppFlags.showSongCount && countViewId != 0;
      ArrayList keys = new ArrayList<>();
      BeatCounter viewIds = new BeatCounter();
      // keys and viewIds stay parallel because every branch adds one of each, so from[i] binds to
      // to[i].
      keys.add("title");
      viewIds.add(R.id.list_complex_title);
      if (showCaption) {
         keys.add("caption");
         viewIds.add(captionViewId);
      }
      if (showIcons) {
         keys.add("icon");
         viewIds.add(iconViewId);
      }
      if (showCount) {
         keys.add("count");
         viewIds.add(countViewId);
      }
      String[] from = (String[]) keys.toArray(new String[0]);
      int[] to = viewIds.toArray();
      int capacity = ((ArrayList) this.value).size() + 52;
      ArrayList rowAdapters = new ArrayList<>(capacity);
      BeatCounter rowPositions = new BeatCounter(capacity, 0);
      BeatCounter rowSections = new BeatCounter(capacity, 0);
      boolean dark = AppSettings.darkTheme || AppSettings.nightTheme;
      Drawable musicIcon = context.getDrawable(dark ? R.drawable.has_music_dark : R.drawable.has_music);
      if (musicIcon != null) {
         // mutate gives these drawables their own state, so later changes do not reach other users
         // of the same resource.
         musicIcon.mutate();
      }
      Drawable musicIconAlt = context.getDrawable(dark ? R.drawable.has_music2_dark : R.drawable.has_music2);
      if (musicIconAlt != null) {
         musicIconAlt.mutate();
      }
      // Strips punctuation (and combining marks when accents are ignored) before grouping
      Matcher matcher = AppFlags.normalizeCharacters ? Pattern.compile("\\p{Mn}+|[(){},.:;!?<>%'\"\\[\\]]").matcher("")
              : Pattern.compile("[(){},.:;!?<>%'\"\\[\\]]").matcher("");
      // Items of the section still open; they are moved into songAdapter.items after its header
      // label when the section closes.
      ArrayList sectionItems = new ArrayList<>();
      int size = ((ArrayList) this.value).size();
      LinkedList rows = null;
      String currentKey = null;
      int sectionIndex = 0;
      int rowCount = 0;
      // Record whether a letter-keyed section and the '#' section have been opened yet.
      boolean letterSectionStarted = false;
      boolean otherSectionStarted = false;
      for (int index = 0; index < size; index++) {
         LibraryListItem item = (LibraryListItem) ((ArrayList) this.value).get(index);
         // The first item alone becomes a one-row section labelled " " with two row entries
         // (positions 0 and 1, section 0), and sectionIndex moves on to 1.
         if (headerFirst) {
            LinkedList headerRows = new LinkedList<>();
            HashMap headerMap = new HashMap<>();
            headerMap.put("title", item.title);
            headerMap.put("caption", item.caption);
            headerRows.add(headerMap);
            SimpleListAdapter headerAdapter = new SimpleListAdapter(context, headerRows,
                    dark ? R.layout.list_complex_no_icon_dark : R.layout.list_complex_no_icon,
                    new String[]{"title"}, new int[]{R.id.list_complex_title}, textSize);
            songAdapter.sectionLabels.add(" ");
            sections.put(item.title, headerAdapter);
            songAdapter.items.add(new LibraryListItem(item.title, "", null, false, false));
            songAdapter.items.add(item);
            rowAdapters.add(headerAdapter);
            rowPositions.add(rowCount);
            rowAdapters.add(headerAdapter);
            rowPositions.add(rowCount + 1);
            rowSections.add(0);
            rowSections.add(0);
            rows = null;
            rowCount = 0;
            headerFirst = false;
            sectionIndex++;
         } else {
            String key;
            if (!sectionByTitle) {
               key = item.getCaptionKey();
            } else {
               key = item.getTitleKey();
            }
            // An empty caption key falls back to the title key; if that is empty too, the item is
            // skipped and appears in no section.
            if (key.length() == 0) {
               key = item.getTitleKey();
            }
            if (key.length() != 0) {
               String stripped;
               // Stripping is kept only if something remains, so a key made only of punctuation
               // stays as it was; for example "(Intro)" becomes "Intro", and with normalization
               // NFD splits "É" into "E" plus a combining mark that the pattern removes.
               if (AppFlags.normalizeCharacters) {
                  stripped = AppUtils.replaceAllMatches(matcher, Normalizer.normalize(key, Normalizer.Form.NFD), "");
                  if (stripped.length() > 0) {
                     key = stripped;
                  }
               } else {
                  stripped = AppUtils.replaceAllMatches(matcher, key, "");
                  if (stripped.length() > 0) {
                     key = stripped;
                  }
               }
               int nextSectionIndex;
               // With flag set, once a letter section has opened, non-letter keys also land here;
               // otherwise only keys starting with a letter do.
               if (this.flag && letterSectionStarted || Character.isLetter(key.charAt(0))) {
                  // A new section starts when there is no current key or compareText reports a
                  // difference; equal keys reuse currentKey, so the first spelling labels the
                  // section.
                  if (currentKey == null || AppFlags.compareText(key, currentKey) != 0) {
                     // Closing the previous section: build its adapter, add its header then its
                     // items to songAdapter.items, and append rowCount+1 adapter entries, the
                     // trailing position rowCount and its section index.
                     if (rows != null) {
                        SimpleListAdapter sectionAdapter = new SimpleListAdapter(context, rows, itemLayout, from, to, textSize);
                        if (showIcons) {
                           sectionAdapter.songAdapter = songAdapter;
                           sectionAdapter.setViewBinder(viewBinder);
                        }
                        // If the key already names a section, the label comes from the first
                        // item's section text instead of the key.
                        if (sections.containsKey(currentKey)) {
                           LibraryListItem firstItem = (LibraryListItem) sectionItems.get(0);
                           String label;
                           if (!sectionByTitle) {
                              label = firstItem.getCaptionSection();
                           } else {
                              label = firstItem.getTitleSection();
                           }
                           songAdapter.addSection(label, sectionAdapter);
                           songAdapter.items.add(new LibraryListItem(label, "", null, false, false));
                        } else {
                           songAdapter.addSection(currentKey, sectionAdapter);
                           songAdapter.items.add(new LibraryListItem(currentKey, "", null, false, false));
                        }
                        int adapterRows = rowCount + 1;
                        rowPositions.add(rowCount);
                        for (int i = 0; i < adapterRows; i++) {
                           rowAdapters.add(sectionAdapter);
                        }
                        songAdapter.items.addAll(sectionItems);
                        sectionItems.clear();
                        nextSectionIndex = sectionIndex + 1;
                        rowSections.add(sectionIndex);
                        rowCount = 0;
                     } else {
                        nextSectionIndex = sectionIndex;
                     }
                     rows = new LinkedList<>();
                     letterSectionStarted = true;
                  } else {
                     key = currentKey;
                     nextSectionIndex = sectionIndex;
                  }
               } else if (!otherSectionStarted) {
                  if (!this.flag && rows != null) {
                     SimpleListAdapter sectionAdapter = new SimpleListAdapter(context, rows, itemLayout, from, to, textSize);
                     if (showIcons) {
                        sectionAdapter.songAdapter = songAdapter;
                        sectionAdapter.setViewBinder(viewBinder);
                     }
                     if (sections.containsKey(currentKey)) {
                        LibraryListItem firstItem = (LibraryListItem) sectionItems.get(0);
                        String label;
                        if (!sectionByTitle) {
                           label = firstItem.getCaptionSection();
                        } else {
                           label = firstItem.getTitleSection();
                        }
                        songAdapter.addSection(label, sectionAdapter);
                        songAdapter.items.add(new LibraryListItem(label, "", null, false, false));
                     } else {
                        songAdapter.addSection(currentKey, sectionAdapter);
                        songAdapter.items.add(new LibraryListItem(currentKey, "", null, false, false));
                     }
                     int adapterRows = rowCount + 1;
                     rowPositions.add(rowCount);
                     for (int i = 0; i < adapterRows; i++) {
                        rowAdapters.add(sectionAdapter);
                     }
                     songAdapter.items.addAll(sectionItems);
                     sectionItems.clear();
                     nextSectionIndex = sectionIndex + 1;
                     rowSections.add(sectionIndex);
                     rowCount = 0;
                  } else {
                     nextSectionIndex = sectionIndex;
                  }
                  rows = new LinkedList<>();
                  otherSectionStarted = true;
                  // Entries that do not start with a letter are grouped under "#"
                  key = "#";
               } else {
                  // After '#' has opened, later non-letter items join whichever section is
                  // currently open, under its key.
                  key = currentKey;
                  nextSectionIndex = sectionIndex;
               }
               // Each grouped item records its section's index and the next position inside that
               // section's adapter.
               rowSections.add(nextSectionIndex);
               int nextRowCount = rowCount + 1;
               rowPositions.add(rowCount);
               // Icons appear only when requested and the base icon loaded; each row gets its own
               // drawable copy from the constant state, and items without music get null.
               if (showIcons && musicIcon != null) {
                  Drawable icon;
                  if (item.hasMusic) {
                     if (item.hasMusicVariant) {
                        icon = musicIconAlt.getConstantState().newDrawable();
                     } else {
                        icon = musicIcon.getConstantState().newDrawable();
                     }
                  } else {
                     icon = null;
                  }
                  HashMap map = MapUtils.mapOf("title", item.title, "caption", item.caption);
                  map.put("icon", icon);
                  if (showCount) {
                     map.put("count", item.count);
                  }
                  rows.add(map);
               } else if (showCount) {
                  HashMap map = MapUtils.mapOf("title", item.title, "caption", item.caption);
                  map.put("count", item.count);
                  rows.add(map);
               } else {
                  HashMap map = new HashMap<>();
                  map.put("title", item.title);
                  map.put("caption", item.caption);
                  rows.add(map);
               }
               sectionItems.add(item);
               rowCount = nextRowCount;
               currentKey = key;
               sectionIndex = nextSectionIndex;
            }
         }
      }

      // Closes the last open section as inside the loop; nothing is added when no item was
      // grouped.
      if (rows != null) {
         SimpleListAdapter sectionAdapter = new SimpleListAdapter(context, rows, itemLayout, from, to, textSize);
         if (showIcons) {
            sectionAdapter.songAdapter = songAdapter;
            sectionAdapter.setViewBinder(viewBinder);
         }
         if (sections.containsKey(currentKey)) {
            LibraryListItem firstItem = (LibraryListItem) sectionItems.get(0);
            String label;
            if (!sectionByTitle) {
               label = firstItem.getCaptionSection();
            } else {
               label = firstItem.getTitleSection();
            }
            songAdapter.addSection(label, sectionAdapter);
            songAdapter.items.add(new LibraryListItem(label, "", null, false, false));
         } else {
            songAdapter.addSection(currentKey, sectionAdapter);
            songAdapter.items.add(new LibraryListItem(currentKey, "", null, false, false));
         }
         int adapterRows = rowCount + 1;
         rowPositions.add(rowCount);
         for (int i = 0; i < adapterRows; i++) {
            rowAdapters.add(sectionAdapter);
         }
         songAdapter.items.addAll(sectionItems);
         rowSections.add(sectionIndex);
      }

      // rowAdapters and rowPositions have equal lengths, since every section and the header add
      // the same number of entries to each.
      songAdapter.adapters = new Adapter[rowPositions.size];
      songAdapter.positions = rowPositions.toArray();
      songAdapter.sectionIndexes = rowSections.toArray();
      for (int i = 0; i < rowPositions.size; i++) {
         songAdapter.adapters[i] = (Adapter) rowAdapters.get(i);
      }
   }

   /**
    * Counts how often the page at index appears up to and including index, giving its 1-based
    * occurrence; for pages [2,5,2], index 2 gives 2, and an invalid index gives -1.
    */
   public int getOccurrence(int index) {
      int page = this.getPage(index);
      if (page < 0) {
         return -1;
      }
      int count = 0;
      for (int i = 0; i <= index; i++) {
         if (((BeatCounter) this.value).values[i] == page) {
            count++;
         }
      }
      return count;
   }

   /**
    * Inverse of getOccurrence: page 2, occurrence 2 in [2,5,2] returns index 2; a negative page,
    * an occurrence below 1 or no match returns -1.
    */
   public int indexOfOccurrence(int page, int occurrence) {
      if (page >= 0 && occurrence > 0) {
         int found = 0;
         for (int i = 0; i < ((BeatCounter) this.value).size; i++) {
            if (((BeatCounter) this.value).values[i] == page && ++found == occurrence) {
               return i;
            }
         }
      }
      return -1;
   }

   @Override
   public int getImageFormat() {
      // Holding the lock keeps reader calls from interleaving with close or listener changes.
      synchronized (this.secondary) {
         return ((ImageReader) this.value).getImageFormat();
      }
   }

   /**
    * Returns one SubstituteLogger per name, created on first request and reused afterwards under
    * this object's lock; new loggers share the event queue in secondary and get flag's value.
    */
   @Override
   public Logger getLogger(String name) {
      SubstituteLogger logger;
      synchronized (this) {
         logger = (SubstituteLogger) ((HashMap) this.value).get(name);
         if (logger == null) {
            logger = new SubstituteLogger(name, (LinkedBlockingQueue) this.secondary, this.flag);
            ((HashMap) this.value).put(name, logger);
         }
      }
      return logger;
   }

   @Override
   public int getMaxImages() {
      synchronized (this.secondary) {
         return ((ImageReader) this.value).getMaxImages();
      }
   }

   @Override
   public int getHeight() {
      synchronized (this.secondary) {
         return ((ImageReader) this.value).getHeight();
      }
   }

   @Override
   public Surface getSurface() {
      synchronized (this.secondary) {
         return ((ImageReader) this.value).getSurface();
      }
   }

   @Override
   public int getWidth() {
      synchronized (this.secondary) {
         return ((ImageReader) this.value).getWidth();
      }
   }

   /**
    * Returns -1 for a negative or out-of-range index, or if the lookup throws.
    */
   public int getPage(int index) {
      if (index >= 0) {
         BeatCounter pages = (BeatCounter) this.value;
         if (index < pages.size) {
            try {
               return pages.get(index);
            } catch (Exception e) {
               return -1;
            }
         }
      }
      return -1;
   }

   public boolean contains(int page) {
      return ((BeatCounter) this.value).contains(page);
   }

   // Parses a 1-based page list such as "1-3,5" into 0-based page indexes
   public void parseRange(String text) {
      BeatCounter pages = (BeatCounter) this.value;
      // Empty text leaves the pages, text and flag untouched.
      if (text.length() != 0) {
         // Collapsing "--" makes "1--3" read as the range 1-3.
         String normalized = text.replace("--", "-");
         // Clearing first means a failed parse leaves the pages read so far, with flag false.
         pages.size = 0;
         this.flag = false;
         try {
            // The normalized text is kept even when a later part fails to parse.
            this.secondary = normalized;
            String[] parts = normalized.split(",");
            for (String part : parts) {
               String[] bounds = part.split("-");
               // Only the first two bounds count, so "1-3-5" reads as 1-3; reversed ranges work
               // too, "4-2" adds 0-based pages 1, 2, 3.
               if (bounds.length > 1) {
                  try {
                     int start = Integer.parseInt(bounds[0].trim()) - 1;
                     int end = Integer.parseInt(bounds[1].trim()) - 1;
                     // A range bound below 1 stops parsing with flag false.
                     if (start < 0 || end < 0) {
                        this.flag = false;
                        return;
                     }
                     if (start == end) {
                        pages.add(start);
                     } else {
                        int min = Math.min(start, end);
                        int max = Math.max(start, end);
                        for (; min <= max; min++) {
                           pages.add(min);
                        }
                     }
                  } catch (Exception e) {
                     this.flag = false;
                     return;
                  }
               } else {
                  // A part that is not a number, including the empty part in "1,,2", stops parsing
                  // with flag false.
                  try {
                     pages.add(Integer.parseInt(bounds[0].trim()) - 1);
                  } catch (Exception e) {
                     this.flag = false;
                     return;
                  }
               }
            }
            // flag becomes true only when every part parsed.
            this.flag = true;
         } catch (Exception e) {
         }
      }
   }

   // Rebuilds the 1-based text form, collapsing consecutive pages into ranges
   public boolean rebuildText() {
      BeatCounter pages = (BeatCounter) this.value;
      // Without a successful parse there is nothing to rebuild, so it returns false and keeps the
      // old text.
      if (!this.flag) {
         return false;
      }
      StringBuilder builder = new StringBuilder(((String) this.secondary).length());
      boolean inRange = false;
      for (int i = 0; i < pages.size; i++) {
         if (i == 0) {
            builder.append(pages.get(i) + 1);
         } else {
            int current = pages.get(i);
            int previous = pages.get(i - 1);
            if (current - previous == 1) {
               if (!inRange) {
                  builder.append("-");
                  inRange = true;
               }
               if (i + 1 == pages.size) {
                  builder.append(current + 1);
               }
            } else {
               if (inRange) {
                  builder.append(previous + 1);
                  inRange = false;
               }
               builder.append(",");
               builder.append(current + 1);
            }
         }
      }
      this.secondary = builder.toString();
      return true;
   }

   /**
    * Negative or out-of-range indexes are ignored.
    */
   public void removePage(int index, boolean updateText) {
      if (index >= 0) {
         BeatCounter pages = (BeatCounter) this.value;
         if (index < pages.size) {
            pages.removeAt(index);
            if (updateText) {
               this.rebuildText();
            }
         }
      }
   }

   /**
    * Refreshes each item's sort key before sorting; flag picks natural ordering, otherwise
    * ItemComparator(8).
    */
   public void sortItems() {
      ArrayList items = (ArrayList) this.value;
      int size = items.size();
      for (int i = 0; i < size; i++) {
         BaseItem item = ((LibraryListItem) items.get(i)).data;
         if (item != null) {
            item.updateSortKey();
         }
      }
      if (this.flag) {
         Collections.sort(items);
         return;
      }
      Collections.sort(items, new ItemComparator(8));
   }

   @Override
   public void clearOnImageAvailableListener() {
      // flag turns true when the listener is removed and false again when one is installed.
      synchronized (this.secondary) {
         this.flag = true;
         ((ImageReader) this.value).setOnImageAvailableListener(null, null);
      }
   }

   @Override
   public void close() {
      synchronized (this.secondary) {
         ((ImageReader) this.value).close();
      }
   }

   /**
    * The first 401 clears the token that intercept cached and returns true to ask for a retry;
    * flag then blocks any further retry.
    */
   @Override
   public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) throws IOException {
      try {
         if (response.getStatusCode() == 401 && !this.flag) {
            this.flag = true;
            GoogleAuthUtil.clearToken((Context) ((GoogleAccountCredential) this.secondary).getContext(), (String) this.value);
            return true;
         }
         return false;
      } catch (GoogleAuthException e) {
         throw new GoogleAuthIOException(e);
      }
   }

   @Override
   public ImageFrame acquireLatestImage() {
      // A RuntimeException with exactly this message is treated as no image available; any other
      // is rethrown.
      synchronized (this.secondary) {
         Image image;
         try {
            image = ((ImageReader) this.value).acquireLatestImage();
         } catch (RuntimeException e) {
            if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
               throw e;
            }
            image = null;
         }
         if (image != null) {
            return new AndroidImageProxy(image);
         }
      }
      return null;
   }

   @Override
   public ImageFrame acquireNextImage() {
      synchronized (this.secondary) {
         Image image;
         try {
            image = ((ImageReader) this.value).acquireNextImage();
         } catch (RuntimeException e) {
            if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
               throw e;
            }
            image = null;
         }
         if (image != null) {
            return new AndroidImageProxy(image);
         }
      }
      return null;
   }

   /**
    * Fetches a token on every request and caches it for handleResponse; auth failures are wrapped
    * in IOException subclasses because intercept may only throw IOException.
    */
   @Override
   public void intercept(HttpRequest request) throws IOException {
      try {
         this.value = ((GoogleAccountCredential) this.secondary).getToken();
         request.getHeaders().setAuthorization("Bearer " + (String) this.value);
      } catch (GooglePlayServicesAvailabilityException e) {
         throw new GooglePlayServicesAvailabilityIOException(e);
      } catch (UserRecoverableAuthException e) {
         throw new UserRecoverableAuthIOException(e);
      } catch (GoogleAuthException e) {
         throw new GoogleAuthIOException(e);
      }
   }

   @Override
   public void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor) {
      // The relay gets this holder, the executor and the listener, and the reader posts its
      // callbacks through the main-thread handler.
      synchronized (this.secondary) {
         this.flag = false;
         ImageAvailableRelay relay = new ImageAvailableRelay(this, executor, listener);
         ((ImageReader) this.value).setOnImageAvailableListener(relay, MainThreadAsyncHandler.getInstance());
      }
   }

   /**
    * flag set means onSubscribe's consumer failed and the downstream already has that error, so
    * later errors go to RxJavaPlugins.
    */
   @Override
   public void onError(Throwable error) {
      if (this.flag) {
         RxJavaPlugins.onError(error);
         return;
      }
      ((SingleObserver) this.value).onError(error);
   }

   /**
    * Runs the consumer before passing the disposable downstream; if it throws a non-fatal error,
    * the upstream is disposed and the downstream receives an empty disposable followed by onError.
    */
   @Override
   public void onSubscribe(Disposable disposable) {
      SingleObserver downstream = (SingleObserver) this.value;
      try {
         ((Consumer) this.secondary).accept(disposable);
      } catch (Throwable e) {
         Exceptions.throwIfFatal(e);
         this.flag = true;
         disposable.dispose();
         EmptyDisposable.error(e, downstream);
         return;
      }
      downstream.onSubscribe(disposable);
   }

   /**
    * A success after a failed subscribe is dropped, because the downstream has already been sent
    * an error.
    */
   @Override
   public void onSuccess(Object value) {
      if (this.flag) {
         return;
      }
      ((SingleObserver) this.value).onSuccess(value);
   }

   /**
    * Type 1 prints its page text; every other type uses the default form.
    */
   @Override
   public String toString() {
      switch (this.type) {
         case 1:
            return (String) this.secondary;
         default:
            return super.toString();
      }
   }

   /**
    * Type 7: the queue is created lazily under the lock, and flushQueue runs listeners in the
    * order they were added.
    */
   public void enqueue(TaskCompletionListener listener) {
      synchronized (this.secondary) {
         Queue queue = (ArrayDeque) this.value;
         if (queue == null) {
            queue = new ArrayDeque<>();
            this.value = queue;
         }
         queue.add(listener);
      }
   }

   /**
    * flag marks a flush in progress, so a concurrent or reentrant call returns at once and the
    * running loop also drains listeners added meanwhile.
    */
   public void flushQueue(Task task) {
      synchronized (this.secondary) {
         if (this.value == null || this.flag) {
            return;
         }
         this.flag = true;
      }
      // Listeners run outside the lock, so they can enqueue more; the loop clears flag and stops
      // once the queue is empty.
      while (true) {
         TaskCompletionListener listener;
         synchronized (this.secondary) {
            listener = (TaskCompletionListener) ((ArrayDeque) this.value).poll();
            if (listener == null) {
               this.flag = false;
               return;
            }
         }
         listener.onComplete(task);
      }
   }

   /**
    * Type 5 pairs a downstream observer with a consumer that sees the disposable before the
    * downstream does.
    */
   public TypedHolder(SingleObserver downstream, Consumer onSubscribe) {
      this.type = 5;
      this.value = downstream;
      this.secondary = onSubscribe;
   }
}
