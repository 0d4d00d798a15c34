package unnamed;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.radaee.pdf.Page;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {

   public Runnable pendingAction;
   public boolean annotationsModified;
   public boolean editing;
   public TintableImageButton settingsButton;
   public CurveFitter annotationStyle;
   public boolean layersVisible;
   public boolean initialized;
   public boolean textChanged;
   public boolean ignoreTextChanges;
   public TextView pageLabel;
   public AnnotationPanel annotationPanel;
   public EditorDialog editorDialog;
   public View editBar;
   public int editBarHeight;
   public TintableImageButton undoButton;
   public TintableImageButton redoButton;
   public TintableImageButton deleteButton;
   public boolean undoEnabled;
   public boolean redoEnabled;
   public EditorPopup activePopup = null;
   public int pendingScrollPage;
   public int pendingScrollX;
   public int pendingScrollY;
   public boolean drawingEnabled;
   public boolean stylusOnly;
   public boolean touchDrawing;
   public int currentMode;
   public final int touchSlop;
   public final PenToolSettings penTool;
   public final HighlighterSettings brushState;
   public final TextToolSettings textTool;
   public final ShapeToolSettings shapeTool;
   public final EraserToolSettings eraserTool;
   public ShapeItem selectedShape;
   public int annotationCounter;
   public final SparseArray columnsByKey;
   public final HashMap documentCache;
   public boolean suppressRefresh;
   public final UndoHistory historyState;
   public final ReaderController documentModel2;
   public final AnnotationStore annotationStore;
   public final StrokeCollector annotationSource;
   public AnnotationToolbar toolbarController;
   public final TextInputHelper textInputHelper;
   public final PageHandler pageHandler;
   public final EditBarLayout editBarParent;

   /**
    * Returns the page nearest the current page that shows the same song and section as ann,
    * starting from ann's own page. If no other loaded page is strictly closer, ann.pageIndex
    * itself is returned.
    */
   public final int findNearestPageIndex(Annotation2 ann) {
      PageLayoutManager layout = this.documentModel2;
      PlaybackState state = layout.viewState;
      int current = state.currentIndex;
      Song song = ((Setlist)state.setlist).getSongAt(ann.pageIndex);
      PlaybackState state2 = layout.viewState;
      int section = ((Setlist)state2.setlist).getSectionAt(ann.pageIndex);
      int minDist = Math.abs(ann.pageIndex - current);
      int nearestIdx = ann.pageIndex;
      int total = state2.getPageCount();

      for(int curIdx = 0; curIdx < total; curIdx++) {
         if(curIdx != ann.pageIndex) {
            PageAnnotations page = (PageAnnotations)columnsByKey.get(curIdx);
            if(page != null) {
               if(page.song == song && page.section == section) {
                  int dist = Math.abs(curIdx - current);
                  if(dist < minDist) {
                     // A distance of zero is the current page itself, and nothing can be closer,
                     // so the search stops there.
                     if(dist == 0) {
                        return curIdx;
                     }
                     nearestIdx = curIdx;
                     minDist = dist;
                  }
               }
               // skip the remaining pages of the same song
               curIdx += page.song.pageCount - 1;
            }
         }
      }

      return nearestIdx;
   }

   /**
    * The width goes into both the stored setting and the Paint, so later strokes and the preview
    * use the same value.
    */
   public final void setHighlightWidth(int width) {
      this.refreshPendingItem();
      HighlighterSettings settings = this.brushState;
      settings.strokeWidth = width;
      settings.paint.setStrokeWidth(width);
      if(settings.softEdges) {
         // With soft edges the blur radius grows with the width. For example, a width of 10 gives
         // a blur radius of 47.
         Paint paint = settings.paint;
         PaintUtils.applyBlur(paint, paint.getStrokeWidth() * 4.7F);
      }

      AnnotationToolbar toolbar = toolbarController;
      toolbar.highlighterWidthItem.setValueText(String.valueOf(width));
      toolbar.highlighterSizeItem.setValueText(String.valueOf(width));
      // Only redraw the pie menu when it is closed or shows the highlighter width menu. Other
      // menus do not display this value.
      if(toolbar.pieMenu.getCurrentMenu() == null || toolbar.pieMenu.getCurrentMenu() == toolbar.highlighterWidthItem.menu) {
         toolbar.pieMenu.invalidate();
      }

      // Clearing the selection after the change keeps later width edits from being applied to the
      // shape that was selected before.
      this.selectedShape = null;
   }

   /**
    * Turns each collected stroke from view coordinates into page-relative coordinates (0..1) and
    * simplifies or curve-fits it. A point whose x is Float.MAX_VALUE marks the end of a segment.
    * Strokes that are removed are returned to the pool, and i is decremented so the i++ at the end
    * of the loop does not skip the next stroke.
    */
   public final void smoothStrokes(float pageWidth, float pageHeight, PageData pageData) {
      int i = 0;

      while(true) {
         StrokeCollector source = this.annotationSource;
         ArrayList strokes = source.activeStrokes;
         ObjectPool pool = source.strokePool;
         ArrayList activeStrokes = source.activeStrokes;
         if(i >= strokes.size()) {
            return;
         }

         InkStroke stroke = (InkStroke)activeStrokes.get(i);
         float[] firstPoints = stroke.points;
         float startX = firstPoints[0];
         float startY = firstPoints[1];
         // A stroke whose first x is already the marker has no points, so it is dropped at the
         // bottom of the loop.
         if(startX != Float.MAX_VALUE) {
            int idx = 2;

            while(true) {
               int lastIdx = stroke.pointCount - 1;
               HighlighterSettings highlighter = this.brushState;
               PenToolSettings pen = this.penTool;
               float tolerance = 0.01F;
               int converted;
               if(idx < lastIdx) {
                  float[] points = stroke.points;
                  float x = points[idx];
                  // Reaching a marker while every earlier point equals the start point means the
                  // stroke is a tap. It is treated as a dot only when it is the sole active
                  // stroke; otherwise scanning continues past the marker.
                  if(x == Float.MAX_VALUE) {
                     if(activeStrokes.size() != 1) {
                        idx += 2;
                        continue;
                     }

                     int highlight;
                     if(this.currentMode == 4) {
                        highlight = 1;
                     } else {
                        highlight = 0;
                     }

                     if(highlight != 0) {
                        // stretch a single highlighter tap into a short segment
                        float[] pts = stroke.points;
                        // Adds a second point 0.01 to the right and moves the end markers two
                        // places on, so the tap becomes a short line the highlighter can draw.
                        // This writes up to idx+3 and assumes the points array has room.
                        pts[idx] = pts[idx - 2] + 0.01F;
                        pts[idx + 1] = pts[idx - 1];
                        pts[idx + 2] = Float.MAX_VALUE;
                        idx += 3;
                        pts[idx] = Float.MAX_VALUE;
                        stroke.pointCount += 2;
                        converted = 0;
                     } else {
                        // a single pen tap becomes a dot annotation
                        float[] coords = new float[4];
                        // The ellipse's bounds run from the down position to the start x. If both
                        // x values are equal, the right edge is widened by half the stroke width,
                        // scaled by the page scale.
                        coords[0] = source.downPageX / pageWidth;
                        float endY = coords[1] = source.downPageY / pageHeight;
                        coords[2] = startX / pageWidth;
                        coords[3] = endY;
                        PageAnnotations pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
                        float scale = pageAnnotations.scale;
                        // A page scale of zero means it has not been computed yet. It is computed
                        // here once and cached on the page.
                        if(scale == 0.0F) {
                           scale = computeScale(pageData);
                           pageAnnotations.scale = scale;
                        }

                        float endX = coords[2];
                        if(endX == coords[0]) {
                           coords[2] = (highlight != 0 ? highlighter.strokeWidth : pen.strokeWidth) / 2.0F / pageWidth * scale + endX;
                        }

                        PointF size = pageData.pageSize;
                        float width = size.x;
                        float height = size.y;
                        Anchor anchor = pageData.song.getAnchor(pageData.anchorIndex);
                        // Documents that use density scaling measure pages in density-independent
                        // units, so the page size is divided by the display density before it is
                        // stored with the annotation.
                        if(anchor.documentState.usesDensityScaling()) {
                           PointF scaledSize = pageData.pageSize;
                           float sizeX = scaledSize.x;
                           float density = AppSettings.displayDensity;
                           width = sizeX / density;
                           height = scaledSize.y / density;
                        }

                        EllipseAnnotation annotation = new EllipseAnnotation(-1, -1, pageAnnotations.pageIndex, coords, highlight != 0 ? highlighter.color : pen.color, highlight != 0 ? highlighter.color : pen.color,
                              1.0F / pageWidth * pageAnnotations.scale, highlight != 0 ? highlighter.opacity : pen.opacity, pageWidth, pageHeight, anchor, width, height, 3);
                        annotation.id = annotationCounter++;
                        annotation.pageIndex = pageData.pageIndex;
                        annotation.updatePoints();
                        addAnnotationToGroup(annotation, getOrCreateGroup(pageAnnotations, pageAnnotations.pageIndex), pageAnnotations.pageIndex);
                        recordAddition(annotation);
                        // Once the tap has been turned into an ellipse, the raw stroke is removed
                        // and returned to the pool.
                        activeStrokes.remove(i);
                        pool.release(stroke);
                        i--;
                        converted = 1;
                     }
                  } else {
                     // Points that repeat the start point are skipped, so that tap detection only
                     // fails on a point that actually moves.
                     if(x == startX && points[idx + 1] == startY) {
                        idx += 2;
                        continue;
                     }
                     converted = 0;
                  }
               } else {
                  converted = 0;
               }

               if(converted != 0) {
                  break;
               }

               int count = stroke.pointCount;
               int needed = count + 2;
               CurveFitter fitter = annotationStyle;
               float[] output = fitter.output;
               // The output buffer starts with two header slots: the point count and the width.
               // Stroke data starts at index 2, which is why the copy-back loop reads out[k + 2].
               if(needed > output.length) {
                  output = new float[needed];
                  fitter.output = output;
               }

               output[0] = count;
               float scaledWidth = output[1] = stroke.width / pageWidth;
               int mode = this.currentMode;
               int smoothing;
               if(mode == 2) {
                  smoothing = pen.smoothing;
               } else {
                  smoothing = highlighter.smoothing;
               }

               int outCount;
               // Line simplification is used for pen strokes when simplifyPenStrokes is set, or
               // whenever smoothing is 0 or 1. Larger smoothing values give a larger tolerance: 1
               // gives 0.3, 2 gives 0.65 and 3 gives 0.85. Any other value keeps the default of
               // 0.01.
               if(Settings2.simplifyPenStrokes && mode == 2 || smoothing <= 1) {
                  if(smoothing == 1) {
                     tolerance = 0.3F;
                  } else if(smoothing == 2) {
                     tolerance = 0.65F;
                  } else if(smoothing == 3) {
                     tolerance = 0.85F;
                  }

                  // Strokes of 6 floats or fewer are too short to simplify. They are only scaled
                  // to page-relative units, with the trailing marker left unchanged.
                  if(count <= 6) {
                     stroke.width = scaledWidth;
                     for(int k = 0; k < stroke.pointCount - 3; k += 2) {
                        float[] pts = stroke.points;
                        pts[k] /= pageWidth;
                        pts[k + 1] /= pageHeight;
                     }
                     break;
                  }

                  // drop points that stay within the tolerance of the current line
                  int baseIdx = -1;
                  outCount = 2;
                  float prevX = Float.MAX_VALUE;
                  float prevY = Float.MAX_VALUE;
                  float baseX = Float.MAX_VALUE;
                  float baseY = Float.MAX_VALUE;
                  float slope = 0.0F;
                  for(int k = 0; k < stroke.pointCount - 1; k += 2) {
                     float[] pts = stroke.points;
                     float px = pts[k];
                     float py = pts[k + 1];
                     // A marker flushes the last pending point, copies the marker itself, and
                     // resets the base so the next segment starts fresh.
                     if(px == Float.MAX_VALUE) {
                        if(prevX != Float.MAX_VALUE) {
                           float[] out = annotationStyle.output;
                           int next = outCount + 1;
                           out[outCount] = prevX;
                           outCount += 2;
                           out[next] = prevY;
                        }

                        float[] out = annotationStyle.output;
                        int next = outCount + 1;
                        out[outCount] = px;
                        outCount += 2;
                        out[next] = py;
                        prevX = Float.MAX_VALUE;
                        prevY = Float.MAX_VALUE;
                        baseX = Float.MAX_VALUE;
                        baseY = Float.MAX_VALUE;
                     } else if(baseX == Float.MAX_VALUE) {
                        float[] out = annotationStyle.output;
                        int next = outCount + 1;
                        out[outCount] = px;
                        outCount += 2;
                        out[next] = py;
                        baseIdx = k;
                        baseX = px;
                        baseY = py;
                     } else {
                        if(prevX == Float.MAX_VALUE) {
                           slope = (py - baseY) / (px - baseX);
                        } else {
                           float dx = px - baseX;
                           float newSlope;
                           if(dx == 0.0F) {
                              newSlope = Float.MAX_VALUE;
                           } else {
                              newSlope = (py - baseY) / dx;
                           }

                           // When the direction changes, every skipped point since the base is
                           // checked against the segment from the base to the new point. The first
                           // point farther away than the tolerance forces the previous point to be
                           // kept as the new base.
                           if(newSlope != slope) {
                              int j = baseIdx + 2;
                              while(true) {
                                 if(j < k) {
                                    float[] checkPts = stroke.points;
                                    if(!(Utility.distanceToSegment(baseX, baseY, px, py, checkPts[j], checkPts[j + 1]) > tolerance)) {
                                       j += 2;
                                       continue;
                                    }

                                    float[] out = annotationStyle.output;
                                    int next = outCount + 1;
                                    out[outCount] = prevX;
                                    outCount += 2;
                                    out[next] = prevY;
                                    baseIdx = k - 2;
                                    baseX = prevX;
                                    slope = newSlope;
                                 } else {
                                    prevY = baseY;
                                 }
                                 baseY = prevY;
                                 break;
                              }
                           }
                        }

                        prevX = px;
                        prevY = py;
                     }
                  }

                  // Removes the two header slots from the count, so pointCount holds only the
                  // number of stroke floats.
                  outCount -= 2;
                  stroke.pointCount = outCount;
               } else {
                  // fit cubic curves through the stroke segments
                  float error = smoothing == 2 ? 3.0F : smoothing == 3 ? 8.0F : 1.5F;
                  float[] pts = stroke.points;
                  if(pts.length > output.length) {
                     fitter.output = new float[pts.length];
                  }

                  int pairCount = count / 2;
                  int kept = 1;
                  // Consecutive duplicate points are collapsed before fitting. They are staged in
                  // the output at index 2 onward and copied back into pts only when some were
                  // removed.
                  for(int k = 0; k < pairCount; k++) {
                     if(kept != 1) {
                        int src = k * 2;
                        float px = pts[src];
                        float[] out = fitter.output;
                        int dst = (kept - 1) * 2;
                        if(px == out[dst]) {
                           src++;
                           float py = pts[src];
                           dst++;
                           if(py == out[dst]) {
                              continue;
                           }
                        }
                     }

                     float[] out = fitter.output;
                     int dst = kept * 2;
                     int src = k * 2;
                     out[dst] = pts[src];
                     out[dst + 1] = pts[src + 1];
                     kept++;
                  }

                  int written;
                  if(--kept != pairCount) {
                     float[] out = fitter.output;
                     written = 0;
                     System.arraycopy(out, 2, pts, 0, kept * 2);
                     pairCount = kept;
                  } else {
                     written = 0;
                  }

                  // The fit needs more than two points. The end tangent is taken from the last two
                  // points before the final marker slot.
                  if(pairCount > 2) {
                     float[] startTangent = fitter.scratch;
                     CurveFitter.subtract(pts[2], pts[3], pts[0], pts[1], startTangent);
                     CurveFitter.normalize(startTangent[0], startTangent[1], startTangent);
                     float[] endTangent = fitter.scratch2;
                     int beforeLast = (pairCount - 3) * 2;
                     float beforeLastX = pts[beforeLast];
                     float beforeLastY = pts[beforeLast + 1];
                     int last = (pairCount - 2) * 2;
                     CurveFitter.subtract(beforeLastX, beforeLastY, pts[last], pts[last + 1], endTangent);
                     CurveFitter.normalize(endTangent[0], endTangent[1], endTangent);
                     written = 2;
                     int segmentStart = 0;
                     for(int k = 0; k < pairCount; k++) {
                        int src = k * 2;
                        // Each segment up to a marker is fitted on its own, and the marker is
                        // copied after the fitted curve so segments stay separated.
                        if(pts[src] == Float.MAX_VALUE) {
                           int end = written + fitter.fitCubic(pts, segmentStart, k - 1, error, written, fitter.scratch, fitter.scratch2);
                           float[] out = fitter.output;
                           out[end] = pts[src];
                           written = end + 2;
                           src++;
                           out[end + 1] = pts[src];
                           segmentStart = k + 1;
                        }
                     }
                  }

                  outCount = written - 2;
                  stroke.pointCount = outCount;
                  // A stroke with nothing left after fitting is removed and returned to the pool.
                  if(outCount <= 0) {
                     activeStrokes.remove(i);
                     pool.release(stroke);
                     i--;
                     break;
                  }
               }

               if(outCount > stroke.points.length) {
                  stroke.points = new float[outCount];
               }

               // The stored width becomes page-relative, matching the normalized points.
               stroke.width /= pageWidth;
               // copy the result back, normalized to the page size
               int next;
               // Copies results from the output, skipping its two header slots, and divides x by
               // page width and y by page height. Markers are copied through unchanged.
               for(int k = 0; k < stroke.pointCount - 1; k = next) {
                  float[] out = annotationStyle.output;
                  next = k + 2;
                  float value = out[next];
                  float[] pts = stroke.points;
                  if(value != Float.MAX_VALUE) {
                     pts[k] = value / pageWidth;
                     int yIdx = k + 1;
                     k += 3;
                     pts[yIdx] = out[k] / pageHeight;
                  } else {
                     pts[k] = Float.MAX_VALUE;
                     k++;
                     pts[k] = Float.MAX_VALUE;
                  }
               }
               break;
            }
         } else {
            activeStrokes.remove(i);
            pool.release(stroke);
            i--;
         }

         i++;
      }
   }

   /**
    * Falls back to 1 when no page view is currently displayed.
    */
   public final float getCurrentZoom() {
      SheetPageView displayedView = documentModel2.pagesView.getDisplayedView();
      if(displayedView != null) {
         return displayedView.getZoom();
      }
      return 1.0F;
   }

   /**
    * When group text syncing is on, applies this group's visibility to groups with the same
    * trimmed name, compared ignoring case, on other pages of the same song. Only the first match
    * in each anchor is updated.
    */
   public final void propagateTextEdit(AnnotationGroup group) {
      if(Settings2.syncGroupText) {
         boolean visible = group.visible;
         int pageIndex = group.pageIndex;
         SparseArray pages = columnsByKey;
         PageAnnotations pageAnnotations = (PageAnnotations)pages.get(pageIndex);
         if(pageAnnotations == null) {
            return;
         }

         String name = group.name.trim();
         Song song = pageAnnotations.song;
         ArrayList anchors = song.anchors;
         int size = anchors.size();
         int i = 0;
         while(i < size) {
            Object item = anchors.get(i);
            i++;
            Anchor anchor = (Anchor)item;
            ArrayList groups = (ArrayList)anchor.layerData.groups;
            int groupCount = groups.size();
            int g = 0;
            while(g < groupCount) {
               Object groupItem = groups.get(g);
               g++;
               AnnotationGroup other = (AnnotationGroup)groupItem;
               if(other != group && group.pageIndex != other.pageIndex && name.equalsIgnoreCase(other.name.trim())) {
                  // The other page's annotations may not be loaded yet. They are loaded first so
                  // the change reaches a live group.
                  if(pages.get(other.pageIndex) == null) {
                     loadPageAnnotations(song, anchor, other.pageIndex, false);
                  }

                  selectPageForAnnotation(other.pageIndex);
                  other.visible = visible;
                  AnnotationPanel panel = this.annotationPanel;
                  if(panel != null) {
                     AnnotationListView listView = panel.listPanel.listView;
                     ArrayList listItems = ((AnnotationListAdapter)listView.adapter).items;
                     int itemCount = listItems.size();
                     int position = 0;
                     int n = 0;
                     while(n < itemCount) {
                        Object listItem = listItems.get(n);
                        n++;
                        AnnotationListItem entry = (AnnotationListItem)listItem;
                        // Type 3 list entries are groups. Only the rows for the changed group are
                        // refreshed.
                        if(entry.type == 3 && entry.entry.group == other) {
                           ((AnnotationListAdapter)listView.adapter).notifyItemChanged(position);
                        }
                        position++;
                     }
                  }
                  break;
               }
            }
         }
      }

      // The loop selects other pages, so the edited group's own page is selected again at the end.
      selectPageForAnnotation(group.pageIndex);
   }

   public final void loadPdfDocument(com.radaee.pdf.Document doc, PageData pageData) {
      com.radaee.pdf.Document pdfDocument = doc;
      // Imports annotations embedded in the PDF page once for each document state and PDF page.
      // Results are kept in documentCache.
      if(Settings2.importPdfAnnotations && doc != null) {
         HostActivity context = getActivityContext();
         PageAnnotations pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
         Anchor anchor = pageData.song.getAnchor(pageData.anchorIndex);
         if(pageAnnotations == null) {
            loadPageAnnotations(pageData.song, anchor, pageData.pageIndex, false);
            pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
         }

         if(pageAnnotations != null) {
            PdfDocumentState documentState = anchor.documentState;
            int pageNumber = anchor.pageNumber;
            int pageNum = documentState.pageMap.getPdfPage(pageNumber);
            SparseArray cache;
            // The cache map is shared, so lookup and insert happen under its lock to keep two
            // threads from creating separate entries for one document.
            synchronized(documentCache) {
               cache = (SparseArray)documentCache.get(anchor.documentState);
               if(cache == null) {
                  cache = new SparseArray<>();
                  documentCache.put(anchor.documentState, cache);
               }
            }

            PageAnnotationCache entry = (PageAnnotationCache)cache.get(pageNum);
            if(entry == null) {
               entry = new PageAnnotationCache();
               entry.annotations = new ArrayList<>();
               cache.append(pageNum, entry);
            }

            if(!entry.loaded) {
               File pdfFile = new File(doc.e);
               // A file that cannot be opened directly is copied into the cache folder and opened
               // from there. If opening fails, the method returns before the entry is marked
               // loaded.
               if(!FileOpener.canAccessDirectly(pdfFile)) {
                  // work on a copy in the cache folder
                  entry.isTempCopy = true;
                  String cacheDir = FileHelper.getCachePath(context, false);
                  File cacheFile = new File(cacheDir, pdfFile.getName());
                  pdfDocument = PdfLibrary.getCachedDocument(cacheFile.getAbsolutePath());
                  if(pdfDocument == null) {
                     FileOpener.copyFile(context, pdfFile, cacheFile);
                     pdfDocument = new com.radaee.pdf.Document();
                     if(PdfLibrary.openDocument(context, pdfDocument, cacheFile.getAbsolutePath(), anchor.documentState.password, true, AppSettings.pdfOpenOption) < 0) {
                        return;
                     }
                  }
               }

               // The entry is marked loaded before the page is fetched, so a page that cannot be
               // opened is not retried.
               entry.loaded = true;
               Page page = pdfDocument.o(pageNum);
               if(page == null) {
                  // When the page fails on a temporary copy, that copy is taken out of the library
                  // cache, closed and deleted.
                  if(entry.isTempCopy) {
                     PdfLibrary.removeCachedDocument(pdfDocument.e, pdfDocument);
                     PdfLibrary.closeDocument(pdfDocument);
                     new File(pdfDocument.e).delete();
                     entry.isTempCopy = false;
                     return;
                  }
                  return;
               }

               page.Q();
               int annotCount = page.O();
               Page sourcePage = null;
               if(annotCount > 0) {
                  // Write access to the folder is checked once per document and remembered in its
                  // fields.
                  if(!pdfDocument.b) {
                     String path = pdfDocument.e;
                     pdfDocument.c = FileOpener.checkWriteAccess(new File(path).getParentFile(), null, StorageAccess.persistedUris, StorageAccess.storageRoots);
                     pdfDocument.b = true;
                  }

                  // Without write access, only the current page posts a task with the document,
                  // and importing is skipped for it.
                  if(!pdfDocument.c && pageData.pageIndex == documentModel2.viewState.currentIndex) {
                     editBarParent.post(new EditorTask(this, context, pdfDocument, 1));
                     annotCount = 0;
                  }
               }

               float pageHeight = pageData.pageSize.y;
               // When working on a copy, the matching page of the document that was passed in is
               // opened too, so each annotation that is imported can be flagged there as well.
               if(pdfDocument != doc && annotCount > 0) {
                  sourcePage = doc.o(pageNum);
                  if(sourcePage != null) {
                     sourcePage.Q();
                  }
               }

               int startIndex = 0;
               // startIndex counts only annotations that were created, so it gives each one the
               // next position among them.
               for(int i = 0; i < annotCount; i++) {
                  if(createAnnotationFromPdf(pageHeight, startIndex, page.N(i), pageData, anchor, pageAnnotations, entry)) {
                     startIndex++;
                     if(sourcePage != null) {
                        sourcePage.N(i).f(true);
                     }
                  }
               }

               if(sourcePage != null) {
                  sourcePage.M();
               }

               entry.document = pdfDocument;
               entry.page = page;
               if(entry.annotations.size() > 0 && annotationPanel != null) {
                  pageHandler.post(new PageTask(this, pageData, pageNum, 1));
               }
            }

            // A scroll requested for this page is applied after layout, using the stored target
            // and animation.
            if(pageData.pageIndex == pendingScrollPage) {
               PagedSheetView pagesView = documentModel2.pagesView;
               pagesView.runAfterLayout(new EditorTask(this, pageData, pagesView, 2));
               pagesView.scrollPending = true;
               pagesView.scrollAnimated = true;
               pagesView.scrollTargetX = pendingScrollX;
               pagesView.scrollTargetY = pendingScrollY;
               return;
            }
         }
      }
   }

   /**
    * Returns the factor that relates annotation sizes to the current layout. It is 1 when no
    * scaling applies.
    */
   public final float computeScale(PageData pageData) {
      ReaderController controller = this.documentModel2;
      if(!controller.verticalScrolling) {
         int mode = controller.displayMode;
         // In horizontal paging, only display modes 0 and 3 use the per-page scale.
         if(mode != 0 && mode != 3) {
            return 1.0F;
         }
         if(AppSettings.applyPageScaling) {
            Song song = pageData.song;
            return controller.getPageScale(pageData.pageIndex, pageData.anchorIndex, song);
         }
         return 1.0F;
      }

      if(Settings2.fitAnnotationScale && pageData != null) {
         Anchor anchor = pageData.song.getAnchor(pageData.anchorIndex);
         float viewWidth = controller.pagesView.getViewWidth();
         if(anchor != null && viewWidth != 0.0F) {
            Point screenSize = DisplayUtils.getScreenSize(getActivityContext(), true);
            float screenWidth = screenSize.x;
            float screenHeight = screenSize.y;
            SongDisplaySettings displaySettings = pageData.song.displaySettings;
            if((displaySettings != null && !displaySettings.useDefaults ? displaySettings.layoutMode : controller.pageLayoutMode) == 1) {
               // two pages side by side
               screenWidth = (screenWidth - (int)(AppSettings.displayDensity * 12.0F + 0.5F)) / 2.0F;
            }

            PointF size = pageData.pageSize;
            float width = size.x;
            float height = size.y;
            if(anchor.documentState.isCropEnabled() && anchor.hasCropRect() && !anchor.isFullPage((int)width, (int)height)) {
               // The crop rectangle is inclusive, hence the +1. It is limited to the full page
               // size.
               float cropWidth = anchor.cropRect.width() + 1;
               float cropHeight = anchor.cropRect.height() + 1;
               PointF pageSize = pageData.pageSize;
               width = pageSize.x;
               if(!(cropWidth > width)) {
                  width = cropWidth;
               }
               height = pageSize.y;
               if(!(cropHeight > height)) {
                  height = cropHeight;
               }
            }

            int fitMode = controller.getFitMode(pageData.song);
            float fitScale;
            if(fitMode != 3) {
               if(fitMode == 0) {
                  fitScale = Math.min(screenWidth / width, screenHeight / height);
               } else if(fitMode == 2) {
                  fitScale = screenHeight / height;
               } else {
                  fitScale = screenWidth / width;
               }
            } else {
               fitScale = screenWidth / width;
            }

            // The page's own scale divided by the scale that would fit the page to the screen, so
            // annotations keep their size relative to the page at any zoom.
            float scale = pageData.scale / fitScale;
            if(AppSettings.applyPageScaling) {
               Song song = pageData.song;
               return controller.getPageScale(pageData.pageIndex, pageData.anchorIndex, song) * scale;
            }
            return scale;
         }
         return 1.0F;
      }

      if(AppSettings.applyPageScaling && pageData != null) {
         Song song = pageData.song;
         return controller.getPageScale(pageData.pageIndex, pageData.anchorIndex, song);
      }
      return 1.0F;
   }

   public final void setPenColor(int color) {
      this.refreshPendingItem();
      ColorToolSettings settings = this.shapeTool;
      settings.color = color;
      // Inverted colors flip only the RGB bits and leave the alpha bits alone. setColor also
      // replaces the alpha, so the tool's alpha is set again afterwards.
      settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
      settings.paint.setAlpha(settings.computeAlpha());
      AnnotationToolbar toolbar = toolbarController;
      toolbar.lineColorItem.setColor(color);
      toolbar.colorPreview.updateColor(color);
      int shapesShown;
      // The shapes button shows the color only when the other tools menu is open and shape mode is
      // 0.
      if(toolbar.pieMenu.getCurrentMenu() == toolbar.otherToolsItem.menu && toolbar.host.shapeMode == 0) {
         shapesShown = 1;
      } else {
         shapesShown = 0;
      }

      if(shapesShown != 0) {
         toolbar.shapesItem.setColor(color);
      }

      // Redraws the pie menu only when one of the menus showing this color is open.
      if(toolbar.pieMenu.getCurrentMenu() != toolbar.lineColorItem.menu && toolbar.pieMenu.getCurrentMenu() != toolbar.shapesItem.menu && shapesShown == 0) {
         return;
      }

      toolbar.pieMenu.invalidate();
   }
}
