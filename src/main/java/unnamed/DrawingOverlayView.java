/*
 * Draws annotation overlays for one page and turns touch, stylus and hover input into annotation
 * edits. onTouchEvent filters events by tool type, position and stylus buttons, and remaps some
 * action codes. It updates the pointer slots and positions kept on the editor's
 * StrokeTouchHandler, then hands events to its viewport and gesture detector; a result of 1
 * triggers a redraw. dispatchDraw reads that same shared state to paint the grid, the saved
 * annotations, a multiply-blended highlight back buffer and a live preview of the shape being
 * dragged. onGenericMotionEvent uses hover and stylus-button events to apply the editor's pending
 * action or restore its saved mode, tracking presses in buttonHeld.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawingOverlayView extends View {
   /**
    * Used only on e-ink screens, where a handled touch posts this task with a 100 ms delay instead
    * of invalidating at once. redrawPending is set when it is posted and keeps it from being
    * posted again while it stays true.
    */
   public final DeferredTask redrawTask;
   public boolean redrawPending;
   /**
    * When true, touch and generic motion events whose first pointer is not tool type 2
    * (MotionEvent.TOOL_TYPE_STYLUS) are refused with false before the editor is even looked up.
    * This also refuses the eraser end (type 4), which the stylus-mode checks in onTouchEvent
    * accept.
    */
   public boolean stylusOnly;
   /**
    * Set while a stylus button (32 primary or 64 secondary) is seen held during hover or pressed,
    * and cleared on release, hover exit or a hover without a button. With primaryButtonTool 15 it
    * keeps a hover move from applying the pending action a second time.
    */
   public boolean buttonHeld;
   /**
    * The editor and page view are held weakly and read again at the start of every callback; a
    * cleared reference makes that callback skip its work.
    */
   public final WeakReference editorRef;
   public final WeakReference pageViewRef;
   /**
    * Captured once in the constructor; dispatchDraw takes the song, the bounds and the
    * absolutePage used for the annotation lookup from here, while other page values are read fresh
    * from the page view on each frame.
    */
   public final PageData pageData;

   /**
    * The page view must be non-null, since its page data is read here; the hover listener is
    * installed as soon as the view exists.
    */
   public DrawingOverlayView(HostActivity activity, AnnotationEditor annotationEditor, PageView pageView) {
      super(activity);
      this.redrawTask = new DeferredTask(this, 4);
      this.redrawPending = false;
      this.stylusOnly = false;
      this.buttonHeld = false;
      this.editorRef = new WeakReference(annotationEditor);
      this.pageViewRef = new WeakReference(pageView);
      this.pageData = pageView.getPageData();
      this.setOnHoverListener(new OverlayHoverListener(this));
   }

   /**
    * Returns true when the event is consumed. The work runs in the labelled block touch, whose
    * every exit leaves result set; after it, result 1 causes a redraw, 2 consumes the event
    * without one, and 0 returns false.
    */
   @Override
   public final boolean onTouchEvent(MotionEvent motionEvent) {
      // Starts as the incoming event and is replaced only by a single-stylus copy during a
      // multi-pointer move in stylus mode; the gesture detector is given whichever event this
      // holds.
      MotionEvent touchEvent = motionEvent;
      // 0: not handled, 1: handled and redrawn, 2: handled without redraw
      int result = 2;
      if (this.stylusOnly && motionEvent.getToolType(0) != 2) {
         return false;
      } else {
         // Both references are read once here so the rest of the method works on the same two
         // objects even if they are collected meanwhile.
         AnnotationEditor annotationEditor = (AnnotationEditor)this.editorRef.get();
         PageView pageView = (PageView)this.pageViewRef.get();
         if (annotationEditor != null) {
            StrokeTouchHandler annotationSource = annotationEditor.annotationSource;
            if (pageView != null) {
               // A disabled editor refuses the event and posts a task built for the page view onto
               // this view's message queue, so it runs after the current event returns.
               if (!annotationEditor.enabled) {
                  this.post(new DeferredTask(pageView, 5));
                  return false;
               }

               // Events outside the view are swallowed when no stroke is in progress. During a
               // stroke an ACTION_UP is kept, and an ACTION_MOVE is kept unless the mode is 2 or
               // 4; anything else is swallowed with true.
               if (motionEvent.getX() < 0.0F
                  || motionEvent.getX() > (float)this.getWidth()
                  || motionEvent.getY() < 0.0F
                  || motionEvent.getY() > (float)this.getHeight()) {
                  if (!annotationSource.strokeActive) {
                     return true;
                  }

                  int mode;
                  if ((motionEvent.getAction() != 2 || (mode = annotationEditor.currentMode) == 2 || mode == 4)
                     && motionEvent.getAction() != 1) {
                     return true;
                  }

                  // Kept events are clamped to the view's edges. For example, in a 500-pixel-wide
                  // view an x of 530 becomes 500 and an x of -12 becomes 0.
                  float clampedX = Math.max(0.0F, Math.min((float)this.getWidth(), motionEvent.getX()));
                  float clampedY = Math.max(0.0F, Math.min((float)this.getHeight(), motionEvent.getY()));
                  // setLocation changes the caller's event, so the viewport, the gesture detector
                  // and every check below see the clamped position.
                  motionEvent.setLocation(clampedX, clampedY);
               }

               StrokeRunnable strokeTaskEnd = annotationSource.strokeTaskEnd;
               // scoreView is the editor as the touch handler knows it; all mode and tool checks
               // below read this object.
               AnnotationEditor annotationEditor1 = annotationSource.scoreView;
               StrokeRunnable strokeTask = annotationSource.strokeTask;
               Path path = annotationSource.pathMain;
               touch: {
                  // In stylus mode, finger input (any tool type other than 2 stylus and 4 eraser)
                  // is ignored while deferredRelease is set by an earlier stylus down; it leaves
                  // with result 2, so the finger is consumed without drawing.
                  if (Settings.stylusMode) {
                     int toolType = motionEvent.getToolType(0);
                     if (annotationSource.deferredRelease && toolType != 2 && toolType != 4) {
                        break touch;
                     }

                     // Otherwise a finger is passed on unhandled (result 0) when palm rejection is
                     // off, or when the size filter is on and the contact size exceeds 0.15. On
                     // its ACTION_UP the handler is first re-armed for a new stroke and any
                     // selection finished.
                     if (toolType != 2 && toolType != 4 && (!Settings.enablePalmRejection || Settings2.sizeFilterEnabled && motionEvent.getSize() > 0.15F)) {
                        if (motionEvent.getActionMasked() == 1) {
                           annotationSource.newStroke = true;
                           annotationSource.finishSelection(null);
                        }

                        result = 0;
                        break touch;
                     }
                  }

                  // restoreMode records that the editor's saved mode must be put back when the
                  // gesture ends with up or cancel.
                  int actionMasked = motionEvent.getActionMasked();
                  boolean restoreMode = false;
                  // Action codes above 210 are rewritten on the event into ordinary down (0), up
                  // (1) or move (2) codes, so everything after treats them as plain touches.
                  if (actionMasked > 210) {
                     // Code 211 becomes a down. Unless marquee mode is on or outlineColorChanged
                     // is already set, the pending action is applied; with primaryButtonTool 15
                     // the stroke is then marked cancelled and the event ends redrawn with result
                     // 1, otherwise restoreMode is set.
                     if (actionMasked == 211) {
                        motionEvent.setAction(0);
                        if (!annotationEditor1.marqueeMode && !annotationEditor1.outlineColorChanged) {
                           annotationEditor1.applyPendingAction();
                           if (Settings.primaryButtonTool == 15) {
                              annotationSource.strokeCancelled = true;
                              result = 1;
                              break touch;
                           }

                           restoreMode = true;
                        }

                        actionMasked = 0;
                     } else if (actionMasked == 212 && (annotationSource.strokeActive || annotationSource.strokeCancelled)) {
                        // Code 212 becomes an up only while a stroke is active or cancelled;
                        // without either, the raw code stays and matches none of the action
                        // branches below.
                        motionEvent.setAction(1);
                        restoreMode = !annotationEditor1.marqueeMode;
                        actionMasked = 1;
                     } else if (actionMasked == 213 && annotationSource.strokeActive) {
                        // Code 213 becomes a move only while a stroke is active, and asks for the
                        // mode to be restored unless marquee mode is on.
                        motionEvent.setAction(2);
                        actionMasked = 2;
                        restoreMode = !annotationEditor1.marqueeMode;
                     }
                  }

                  // Stylus buttons 32 (BUTTON_STYLUS_PRIMARY) and 64 (BUTTON_STYLUS_SECONDARY) are
                  // checked only when no remapped code has set restoreMode. A button held on a
                  // down acts like code 211. An up or cancel (action 3) while outlineColorChanged
                  // is set asks for a restore whether or not a button is still held.
                  if (!restoreMode) {
                     if (!motionEvent.isButtonPressed(32) && !motionEvent.isButtonPressed(64)) {
                        if (annotationEditor1.outlineColorChanged && (motionEvent.getAction() == 1 || motionEvent.getAction() == 3)) {
                           restoreMode = true;
                        }
                     } else if (motionEvent.getAction() == 0) {
                        if (!annotationEditor1.marqueeMode && !annotationEditor1.outlineColorChanged) {
                           annotationEditor1.applyPendingAction();
                           if (Settings.primaryButtonTool == 15) {
                              annotationSource.strokeCancelled = true;
                              result = 1;
                              break touch;
                           }

                           restoreMode = true;
                        }
                     } else if (annotationEditor1.outlineColorChanged && (motionEvent.getAction() == 1 || motionEvent.getAction() == 3)) {
                        restoreMode = true;
                     }
                  }

                  // Only a stroke that is not cancelled reaches the viewport and the drawing
                  // logic; a cancelled one is handled in the else branch further down.
                  if (!annotationSource.strokeCancelled) {
                     // With autoExitWithoutInput on, a down cancels a pending refresh and an up or
                     // cancel schedules the delayed hide.
                     if (Settings.autoExitWithoutInput) {
                        if (actionMasked == 0) {
                           annotationEditor1.cancelPendingRefresh();
                        } else if (actionMasked == 1 || actionMasked == 3) {
                           annotationEditor1.scheduleDelayedHide();
                        }
                     }

                     // The viewport sees each non-cancelled event first. Its return value,
                     // callTouch, later decides whether an up is also passed to handlePageTouch.
                     boolean callTouch = annotationSource.viewPort.onTouchEvent(motionEvent);
                     // Only when newStroke is set and the mode is not 7 is the event handled here
                     // and ended with result 1; otherwise it falls through to the unhandled path
                     // after this block.
                     if (annotationSource.newStroke) {
                        int currentMode = annotationEditor1.currentMode;
                        PenSettings penSettings = annotationEditor1.penTool;
                        Handler handler = annotationEditor1.handler;
                        if (currentMode != 7) {
                           stroke: {
                              // Any exception while handling the event is printed and swallowed;
                              // the event still ends as handled with result 1.
                              try {
                                 // Grid snapping applies only outside drawing mode, never in modes
                                 // 6, 7 or 8, and in mode 0 only while dirtyFlag is set.
                                 if (!annotationEditor1.isDrawingMode() && Settings.snapToGrid) {
                                    int editMode = annotationEditor1.currentMode;
                                    if (editMode != 7 && (editMode != 0 || annotationEditor1.dirtyFlag) && editMode != 8 && editMode != 6) {
                                       StrokeTouchHandler.snapEventToGrid(motionEvent);
                                    }
                                 }

                                 PageData pageData = pageView.getPageData();
                                 RectF bounds = pageData.bounds;
                                 // Page coordinates are view pixels divided by zoom, plus the
                                 // page's top-left bound. For example, x 300 at zoom 2 with
                                 // bounds.left 100 gives pageX 250.
                                 float pageX = motionEvent.getX() / pageView.getZoom() + bounds.left;
                                 float pageY = motionEvent.getY() / pageView.getZoom() + bounds.top;
                                 // In mode 3 with beatIndex 4, a move that ends less than 10 dp
                                 // left of the down point gets its x set to minDistance plus
                                 // downPageX, and pageX is recomputed from it. For example, at
                                 // density 2 with downPageX 400, a pageX of 395 is within the
                                 // 20-unit minimum, so the event's x becomes 420.
                                 if (actionMasked != 0 && annotationEditor1.currentMode == 3 && annotationEditor1.beatIndex == 4) {
                                    float downX = annotationSource.downPageX;
                                    if (pageX < downX) {
                                       float minDistance = AppSettings.density * 10.0F;
                                       if (downX - pageX < minDistance) {
                                          motionEvent.setLocation(minDistance + downX, motionEvent.getY());
                                          pageX = motionEvent.getX() / pageView.getZoom() + bounds.left;
                                       }
                                    }
                                 }

                                 // forwardEvent decides whether the gesture detector receives the
                                 // event; recycleEvent marks a copy made here that must be
                                 // recycled once it has been forwarded.
                                 boolean forwardEvent = false;
                                 boolean recycleEvent = false;
                                 if (actionMasked == 0) {
                                    if (Settings.stylusMode) {
                                       int toolType = motionEvent.getToolType(0);
                                       if (toolType != 2 && toolType != 4) {
                                          // In stylus mode a finger down shows the stylus label
                                          // only until the first stylus down has set stylusSeen.
                                          // The finger down then leaves the stroke block without
                                          // forwarding and ends with result 1.
                                          if (!StrokeTouchHandler.stylusSeen) {
                                             annotationEditor1.showStylusModeLabel();
                                          }
                                          break stroke;
                                       }

                                       // The first stylus down sets the static stylusSeen, which
                                       // stops later finger downs from showing the label, and
                                       // deferredRelease, which makes fingers ignored until the
                                       // stylus lifts.
                                       StrokeTouchHandler.stylusSeen = true;
                                       annotationSource.deferredRelease = true;
                                       annotationEditor1.hideLabel();
                                    }

                                    // A down while an earlier stroke is still active finishes that
                                    // stroke before the new one starts.
                                    if (annotationSource.strokeActive) {
                                       annotationSource.finishSelection(null);
                                    }

                                    // The down pointer's id goes into toolTypeIndex so that,
                                    // outside stylus mode, moves from other pointers are dropped;
                                    // pageIndex ties the gesture to this page, which dispatchDraw
                                    // checks before drawing any preview.
                                    annotationSource.toolTypeIndex = motionEvent.getPointerId(motionEvent.getActionIndex());
                                    annotationSource.pageIndex = pageData.absolutePage;
                                    forwardEvent = true;
                                 } else if (actionMasked == 1) {
                                    // On an up in stylus mode, a finger only hides the label and
                                    // restores the saved mode when asked; the stroke is left
                                    // untouched and the event ends without a redraw (result 2).
                                    if (Settings.stylusMode) {
                                       int toolType = motionEvent.getToolType(0);
                                       if (toolType != 2 && toolType != 4) {
                                          annotationEditor1.hideLabel();
                                          if (restoreMode) {
                                             annotationEditor1.restoreSavedMode(false);
                                          }

                                          result = 2;
                                          break touch;
                                       }
                                    }

                                    // A stylus or unfiltered up clears deferredRelease so fingers
                                    // are accepted again, and cancels any pending long press.
                                    annotationSource.deferredRelease = false;
                                    annotationSource.cancelLongPress();
                                    // An up the viewport did not consume removes the page view's
                                    // pending long-press callback; in mode 3 with beatIndex 6 it
                                    // also updates the scroll beats. handlePageTouch then gets
                                    // both the up and the down positions in page units.
                                    if (!callTouch) {
                                       pageView.removeCallbacks(annotationSource.longPressTask);
                                       if (annotationEditor1.currentMode == 3 && annotationEditor1.beatIndex == 6) {
                                          annotationSource.updateScrollBeats();
                                       }

                                       annotationEditor1.handlePageTouch(pageX, pageY, annotationSource.downPageX, annotationSource.downPageY, pageView);
                                    }

                                    // All three pointer slots are reset to -1, which every check
                                    // below reads as no pointer tracked.
                                    annotationSource.finishSelection(pageView);
                                    annotationSource.toolTypeIndex = -1;
                                    annotationSource.selectedIndex = -1;
                                    annotationSource.pressedIndex = -1;
                                    forwardEvent = true;
                                 } else if (actionMasked == 2) {
                                    // For a move the action index is 0, so this is the id of the
                                    // first pointer in the event.
                                    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                                    if (Settings.stylusMode) {
                                       // With several pointers in stylus mode a single-stylus copy
                                       // is built. A null result ends the event without redraw;
                                       // otherwise page coordinates are recomputed from the copy,
                                       // and the copy is recycled after forwarding.
                                       if (motionEvent.getPointerCount() > 1) {
                                          touchEvent = StrokeTouchHandler.toSingleStylusEvent(motionEvent);
                                          if (touchEvent == null) {
                                             result = 2;
                                             break touch;
                                          }

                                          pageX = touchEvent.getX() / pageView.getZoom() + bounds.left;
                                          pageY = touchEvent.getY() / pageView.getZoom() + bounds.top;
                                          recycleEvent = true;
                                       } else {
                                          // A lone finger moving in stylus mode is consumed
                                          // without redraw.
                                          int toolType = motionEvent.getToolType(0);
                                          if (toolType != 2 && toolType != 4) {
                                             result = 2;
                                             break touch;
                                          }
                                       }
                                    } else {
                                       // Outside stylus mode the moving pointer must match the
                                       // down pointer when one is tracked, or else the first extra
                                       // pointer when one is tracked; with neither slot set any
                                       // pointer may move the stroke.
                                       int toolTypeIndex = annotationSource.toolTypeIndex;
                                       if (toolTypeIndex >= 0) {
                                          if (pointerId != toolTypeIndex) {
                                             result = 2;
                                             break touch;
                                          }
                                       } else {
                                          int selectedIndex = annotationSource.selectedIndex;
                                          if (selectedIndex >= 0 && pointerId != selectedIndex) {
                                             result = 2;
                                             break touch;
                                          }
                                       }
                                    }

                                    // In drawing mode a point is taken only after moving at least
                                    // the base stroke width divided by zoom on either axis. For
                                    // example, width 6 at zoom 2 needs a 3-unit step. The path
                                    // gets a quadratic curve through the previous point to the
                                    // midpoint of the previous and new points, which smooths the
                                    // line.
                                    if (annotationEditor1.isDrawingMode() && annotationSource.inkStroke != null) {
                                       float baseStrokeWidth = annotationEditor1.getBaseStrokeWidth();
                                       if (Math.abs(pageX - annotationSource.lastX) >= baseStrokeWidth / pageView.getZoom()
                                          || Math.abs(pageY - annotationSource.lastY) >= baseStrokeWidth / pageView.getZoom()) {
                                          float prevX = annotationSource.lastX;
                                          float prevY = annotationSource.lastY;
                                          annotationSource.inkStroke.path.quadTo(prevX, prevY, (prevX + pageX) / 2.0F, (prevY + pageY) / 2.0F);
                                          // In mode 2 with pressure sensitivity, the width is the
                                          // pen size plus a pressure term, times the page's scale;
                                          // that scale is computed once and cached on the page
                                          // annotations while it is still 0.
                                          if (annotationEditor1.currentMode == 2 && Settings.enablePressureSensitivity) {
                                             PageAnnotations pageAnnotations = (PageAnnotations)annotationEditor1.columnsByKey.get(pageData.absolutePage);
                                             if (pageAnnotations.scale == 0.0F) {
                                                pageAnnotations.scale = annotationEditor1.computeScale(pageData);
                                             }

                                             float pressureWidth = StrokeTouchHandler.computePressureWidth(penSettings.size, touchEvent.getPressure());
                                             // A new segment with the new width starts only when
                                             // the width differs from the current one by at least
                                             // 0.1 and the stroke already has 3 or more points;
                                             // smaller changes just append the point.
                                             if (Math.abs(penSettings.size + pressureWidth - annotationSource.strokeWidth) >= 0.1F
                                                && annotationSource.pointCount >= 3) {
                                                annotationSource.startStroke(pageX, pageY, (pressureWidth + penSettings.size) * pageAnnotations.scale);
                                             } else {
                                                annotationSource.appendPoint(pageX, pageY);
                                             }
                                          } else {
                                             annotationSource.appendPoint(pageX, pageY);
                                          }

                                          // lastX and lastY move only when a point is taken, so
                                          // the distance test always measures from the last
                                          // accepted point, not from the previous raw event.
                                          annotationSource.lastX = pageX;
                                          annotationSource.lastY = pageY;
                                       }
                                    } else {
                                       // Mode 6 in select mode grows the smoothed selection path
                                       // under the same distance rule; with renderer mode 0 it
                                       // instead marks annotations at lastPageX and lastPageY,
                                       // which still hold the previous move's position here.
                                       int editMode = annotationEditor1.currentMode;
                                       if (editMode == 6) {
                                          if (annotationEditor1.isSelectMode()) {
                                             float baseStrokeWidth = annotationEditor1.getBaseStrokeWidth();
                                             if (Math.abs(pageX - annotationSource.lastX) >= baseStrokeWidth / pageView.getZoom()
                                                || Math.abs(pageY - annotationSource.lastY) >= baseStrokeWidth / pageView.getZoom()) {
                                                annotationSource.addQuadPoint(pageX, pageY);
                                                annotationSource.lastX = pageX;
                                                annotationSource.lastY = pageY;
                                             }
                                          } else if (annotationEditor1.annotationRenderer.mode == 0) {
                                             annotationEditor1.markTouchedAnnotations(annotationSource.lastPageX, annotationSource.lastPageY, pageView);
                                          }
                                       } else if (!(editMode == 3 && annotationEditor1.beatIndex == 0 || editMode == 4 && annotationEditor1.brushState.drawMode == 0)) {
                                          // beatIndex 3 redraws the stroke preview at the current
                                          // position, passing the page's width and height scales.
                                          if (editMode == 3 && annotationEditor1.beatIndex == 3) {
                                             // Density-scaled files get the preview scaled by
                                             // display density; other files use the raw page
                                             // scales.
                                             boolean twoSided = pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled();
                                             float widthScale = pageData.width;
                                             if (twoSided) {
                                                float density = AppSettings.density;
                                                annotationSource.drawStrokePreview(pageData, pageX, pageY, widthScale * density, pageData.height * density);
                                             } else {
                                                annotationSource.drawStrokePreview(pageData, pageX, pageY, widthScale, pageData.height);
                                             }
                                          } else if (annotationSource.longPressPending) {
                                             // While a long press is pending, each move of 10 dp
                                             // or more restarts the 600 ms strokeTask delay;
                                             // smaller jitter leaves the running delay alone. At
                                             // density 2 the step is 20 page units.
                                             if (Math.abs(pageX - annotationSource.lastX) >= AppSettings.density * 10.0F
                                                || Math.abs(pageY - annotationSource.lastY) >= AppSettings.density * 10.0F) {
                                                handler.removeCallbacks(strokeTask);
                                                handler.postDelayed(strokeTask, 600L);
                                                annotationSource.lastX = pageX;
                                                annotationSource.lastY = pageY;
                                             }
                                          } else if (editMode == 3 && annotationEditor1.beatIndex == 6) {
                                             // In mode 3 with beatIndex 6, each 10 dp step
                                             // restarts the 850 ms strokeTaskEnd delay, except
                                             // when the last recorded beat value is 2 and
                                             // eraserActive is set: then strokeTaskAlt is removed
                                             // and eraserActive cleared instead.
                                             if (Math.abs(pageX - annotationSource.lastX) >= AppSettings.density * 10.0F
                                                || Math.abs(pageY - annotationSource.lastY) >= AppSettings.density * 10.0F) {
                                                BeatCounter beatCounter = annotationSource.beatCounter;
                                                int count = beatCounter.size;
                                                if (count > 0) {
                                                   int[] values = beatCounter.values;
                                                   if (values[count - 1] == 2 && annotationSource.eraserActive) {
                                                      handler.removeCallbacks(annotationSource.strokeTaskAlt);
                                                      annotationSource.eraserActive = false;
                                                   } else {
                                                      handler.removeCallbacks(strokeTaskEnd);
                                                      handler.postDelayed(strokeTaskEnd, 850L);
                                                   }
                                                } else {
                                                   handler.removeCallbacks(strokeTaskEnd);
                                                   handler.postDelayed(strokeTaskEnd, 850L);
                                                }

                                                annotationSource.lastX = pageX;
                                                annotationSource.lastY = pageY;
                                             }
                                          } else if (annotationEditor1.activeTextAnnotation != null && editMode == 1
                                             && (Math.abs(pageX - annotationSource.lastX) >= AppSettings.density * 8.0F
                                             || Math.abs(pageY - annotationSource.lastY) >= AppSettings.density * 8.0F)) {
                                             // Reached in mode 1 with a text annotation active,
                                             // once the drag moves 8 dp or more on either axis.
                                             annotationEditor1.placePendingItem();
                                          }
                                       } else {
                                          // Mode 3 with beatIndex 0 and mode 4 with brush drawMode
                                          // 0 land here: pathMain is rebuilt as one straight line
                                          // from the down point to the previous move's position.
                                          path.rewind();
                                          path.moveTo(annotationSource.downPageX, annotationSource.downPageY);
                                          path.lineTo(annotationSource.lastPageX, annotationSource.lastPageY);
                                       }
                                    }

                                    // The position is recorded only after the mode branches, so
                                    // each branch above still reads the previous move's position
                                    // in lastPageX and lastPageY.
                                    annotationSource.lastPageX = pageX;
                                    annotationSource.lastPageY = pageY;
                                    forwardEvent = true;
                                 } else if (actionMasked == 3) {
                                    // A cancel clears every pointer slot and the page index that
                                    // dispatchDraw compares before drawing a preview, then
                                    // finishes the selection.
                                    annotationSource.toolTypeIndex = -1;
                                    annotationSource.selectedIndex = -1;
                                    annotationSource.pressedIndex = -1;
                                    annotationSource.pageIndex = -1;
                                    annotationSource.finishSelection(pageView);
                                    forwardEvent = true;
                                 } else if (actionMasked == 5) {
                                    // A pointer down in stylus mode from a finger is consumed
                                    // without redraw.
                                    if (Settings.stylusMode) {
                                       int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
                                       if (toolType != 2 && toolType != 4) {
                                          result = 2;
                                          break touch;
                                       }
                                    }

                                    // A second pointer fills selectedIndex and a third
                                    // pressedIndex; further pointers are not tracked. Pointer-down
                                    // events are never forwarded to the gesture detector.
                                    if (annotationSource.selectedIndex < 0) {
                                       annotationSource.selectedIndex = motionEvent.getPointerId(motionEvent.getActionIndex());
                                    } else if (annotationSource.pressedIndex < 0) {
                                       annotationSource.pressedIndex = motionEvent.getPointerId(motionEvent.getActionIndex());
                                    }
                                 } else if (actionMasked == 6) {
                                    // A finger's pointer up in stylus mode is consumed without
                                    // redraw; a stylus pointer up clears deferredRelease.
                                    if (Settings.stylusMode) {
                                       int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
                                       if (toolType != 2 && toolType != 4) {
                                          result = 2;
                                          break touch;
                                       }

                                       annotationSource.deferredRelease = false;
                                    }

                                    // The lifted id is cleared from the first slot that holds it,
                                    // checked in the order pressedIndex, selectedIndex,
                                    // toolTypeIndex.
                                    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                                    if (pointerId >= 0 && pointerId == annotationSource.pressedIndex) {
                                       annotationSource.pressedIndex = -1;
                                    } else if (pointerId >= 0 && pointerId == annotationSource.selectedIndex) {
                                       annotationSource.selectedIndex = -1;
                                    } else if (pointerId >= 0 && pointerId == annotationSource.toolTypeIndex) {
                                       annotationSource.toolTypeIndex = -1;
                                    }
                                 }

                                 // Only down, up, move and cancel set forwardEvent; the detector
                                 // gets the single-stylus copy when one was made.
                                 if (forwardEvent) {
                                    annotationSource.gestureDetector.onTouchEvent(touchEvent);
                                 }

                                 // The copy is recycled only after forwarding, since the detector
                                 // must read it first.
                                 if (recycleEvent) {
                                    touchEvent.recycle();
                                 }

                                 // A restore asked for on a down or by a button takes effect only
                                 // on the gesture's up or cancel, so the mode stays switched for
                                 // the whole gesture.
                                 if (restoreMode && (actionMasked == 1 || actionMasked == 3)) {
                                    annotationEditor1.restoreSavedMode(false);
                                 }
                              } catch (Exception exception) {
                                 exception.printStackTrace();
                              }
                           }

                           result = 1;
                           break touch;
                        }
                     }

                     // Unhandled path: on an up, newStroke is re-armed and the selection finished
                     // without a page view, then result 0 lets the event go unconsumed.
                     if (motionEvent.getActionMasked() == 1) {
                        annotationSource.newStroke = true;
                        annotationSource.finishSelection(null);
                     }

                     result = 0;
                  } else {
                     // A cancelled stroke swallows its events and clears strokeCancelled only on
                     // its up, so the next gesture is handled normally; result 1 still redraws.
                     if (actionMasked == 1) {
                        annotationSource.strokeCancelled = false;
                     }

                     result = 1;
                  }
               }

               // Result 1 invalidates at once, or on e-ink screens posts one delayed redraw 100 ms
               // later unless one is already pending.
               if (result == 1) {
                  if (!Settings.einkMode) {
                     this.invalidate();
                  } else if (!this.redrawPending) {
                     this.redrawPending = true;
                     this.postDelayed(this.redrawTask, 100L);
                  }
               } else if (!annotationSource.newStroke && result != 0) {
                  return true;
               }

               // Results 1 and 2 consume the event; result 0 returns false so it is not consumed
               // by this view.
               return result != 0;
            }
         }

         // A cleared editor or page view leaves the event unconsumed.
         return false;
      }
   }

   /**
    * Draws in two coordinate spaces: the grid in view pixels, then, after scaling to page size and
    * translating by the page bounds, the saved annotations and previews in page units. Each part
    * stops at the first missing object or exception without stopping the parts after it.
    */
   @Override
   public final void dispatchDraw(Canvas canvas) {
      AnnotationEditor annotationEditor = (AnnotationEditor)this.editorRef.get();
      PageView pageView = (PageView)this.pageViewRef.get();
      canvas.drawColor(0);
      PageData pageData = this.pageData;
      Song song = pageData.song;
      RectF rectF = pageData.bounds;
      // Without a song, a page view or an editor nothing beyond the clear is drawn.
      if (song != null && pageView != null && annotationEditor != null) {
         StrokeTouchHandler strokeTouchHandler = annotationEditor.annotationSource;
         // The save here is balanced by the restore after the previews, which drops the page scale
         // and translation.
         canvas.save();
         // pageScaleX and pageScaleY map page size to view pixels per axis. For example, a
         // 1200-wide page shown in 600 pixels gives pageScaleX = 0.5.
         float pageScaleX = (float)pageView.getWidth() / pageView.getPageData().size.x;
         float pageScaleY = (float)pageView.getHeight() / pageView.getPageData().size.y;
         // Grid lines are gridSize dp apart, starting one step in from the top and left, so none
         // sits on an edge. For example, gridSize 20 at density 2 draws lines at 40, 80, 120
         // pixels and so on.
         if (Settings.drawGrid) {
            int viewWidth = this.getWidth();
            int viewHeight = this.getHeight();
            float gridStep = (float)Settings.gridSize * AppSettings.density;
            float lineY = gridStep;

            for(float lineX = lineY; lineX < (float)viewWidth; lineX += gridStep) {
               canvas.drawLine(lineX, 0.0F, lineX, (float)viewHeight, strokeTouchHandler.paintSelect);
            }

            while(lineY < (float)viewHeight) {
               canvas.drawLine(0.0F, lineY, (float)viewWidth, lineY, strokeTouchHandler.paintSelect);
               lineY += gridStep;
            }
         }

         // Both factors exactly 1 would leave the matrix unchanged, so the call is skipped.
         if (pageScaleX != 1.0F || pageScaleY != 1.0F) {
            canvas.scale(pageScaleX, pageScaleY);
         }

         float imageOffsetX = (float)pageView.getImageOffsetX();
         // Moves the page's top-left bound to the origin and adds the image offset, converted from
         // view pixels into page units by dividing by zoom. For example, bounds.left 100, offset
         // 40 and zoom 2 give an x shift of -80.
         canvas.translate(imageOffsetX / pageView.getZoom() + -rectF.left, -rectF.top);

         // Saved annotations and the highlight back buffer; any failure breaks out of this block
         // and drawing continues with the live preview.
         backBuffer: {
            PageData pageData2;
            PageAnnotations pageAnnotations;
            int count;
            float widthScale;
            float heightScale;
            boolean clipped;
            Anchor anchor;
            try {
               pageData2 = pageView.getPageData();
               SparseArray columnsByKey = annotationEditor.columnsByKey;
               RectF rectF2 = pageData2.bounds;
               pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.absolutePage);
               // No annotations stored for this page means no saved items and no back buffer.
               if (pageAnnotations == null) {
                  break backBuffer;
               }

               count = pageAnnotations.layers.layers.size();
               widthScale = pageData2.width;
               heightScale = pageData2.height;
               // For example, a 600-pixel-wide page view with bounds.left 100 and image offset 40
               // gives right 660, so at zoom 2 the back buffer is requested 330 wide.
               int right = (int)((float)pageView.getWidth() + rectF2.left - (float)pageView.getImageOffsetX());
               int bottom = (int)((float)pageView.getHeight() + rectF2.top);
               // The back buffer is sized to the visible page extent divided by zoom. clipped is
               // true only when highlights are drawn behind the music (the reader setting) and
               // that buffer exists.
               clipped = AppSettings.drawHighlightBehind
                  && pageView.ensureBackBuffer((int)((float)right / pageView.getZoom()), (int)((float)bottom / pageView.getZoom()));
               anchor = pageData2.song.getAnchor(pageData2.pageIndex);
            } catch (Exception exception) {
               break backBuffer;
            }

            // The offsets start at zero and change only for a croppable anchor with bounds: each
            // is the page origin plus left minus right, or top minus bottom. For example, bounds
            // from 10 to 210 with origin.x 50 give offsetX 50 + 10 - 210 = -150.
            int offsetX = 0;
            int offsetY = 0;
            try {
               if (anchor.file.isCroppable() && anchor.hasBounds()) {
                  Rect anchorBounds = anchor.bounds;
                  if (anchorBounds != null) {
                     offsetX = (int)((float)anchorBounds.left + pageData2.origin.x - (float)anchorBounds.right);
                     offsetY = (int)((float)anchorBounds.top + pageData2.origin.y - (float)anchorBounds.bottom);
                  }
               }
            } catch (Exception exception) {
               // offsets that could not be read stay at zero
            }

            try {
               // Saved annotations are drawn in two passes at the same offsets, with the last two
               // flags swapped between them: first true, false, then false, true.
               annotationEditor.drawAnnotations(canvas, pageView, pageAnnotations, pageData2, clipped, offsetX, offsetY, true, false);
               annotationEditor.drawAnnotations(canvas, pageView, pageAnnotations, pageData2, clipped, offsetX, offsetY, false, true);
               PointF offset = pageData2.origin;
               // The origin less the offsets, later multiplied by the page width and height to
               // place items on the back buffer. For example, origin.x 50 with offsetX -150 gives
               // 200.
               float pointX = offset.x - (float)offsetX;
               float pointY = offset.y - (float)offsetY;
               // Without a back buffer nothing more comes from saved data.
               if (!clipped) {
                  break backBuffer;
               }

               // The buffer is rebuilt only when no stroke is active or the page view asks for
               // highlights to be redrawn, so a live stroke does not repaint it on every move.
               if (!strokeTouchHandler.strokeActive || pageView.redrawHighlights) {
                  // containsDrawing is cleared before the rebuild; its value afterwards decides
                  // whether the buffer is blended onto the canvas.
                  pageView.containsDrawing = false;
                  Canvas backCanvas = pageView.getBackCanvas();
                  // The buffer is filled with opaque white (-1 as an ARGB int), the colour a
                  // multiply blend leaves unchanged.
                  backCanvas.drawColor(-1);
                  boolean scaled = false;
                  float lastScaleX = 0.0F;
                  float lastScaleY = 0.0F;

                  // a failing item ends the redraw pass; the buffer is still shown
                  try {
                     // Only visible groups are drawn, and within them only type-2 items.
                     for(int groupIndex = 0; groupIndex < count; ++groupIndex) {
                        AnnotationGroup group = pageAnnotations.layers.getLayer(groupIndex);
                        if (!group.visible) {
                           continue;
                        }

                        int itemCount = group.annotations.size();
                        for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                           Annotation2 item = group.getAnnotation(itemIndex);
                           // Items whose stroke colour, passed through setColorAlpha with 255,
                           // equals -1 (opaque white as an ARGB int) are skipped.
                           if (item.type != 2 || AppUtils.setColorAlpha(item.getStrokeColor(), 255) == -1) {
                              continue;
                           }

                           // Kind-0 items with a recorded source page size are scaled by current
                           // size over source size on each axis; otherwise the factor is 0,
                           // meaning no scaling. For example, a current width 1.5 over a source
                           // width 1.0 gives scaleX 1.5.
                           float scaleX;
                           if (item.sourcePageWidth > 0.0F && item.getKind() == 0) {
                              scaleX = widthScale / item.sourcePageWidth;
                           } else {
                              scaleX = 0.0F;
                           }

                           float scaleY;
                           if (item.sourcePageHeight > 0.0F && item.getKind() == 0) {
                              scaleY = heightScale / item.sourcePageHeight;
                           } else {
                              scaleY = 0.0F;
                           }

                           // A scale is saved and applied only when it differs from the previous
                           // item's, and the previous one is restored first, so at most one scale
                           // save is open on the back canvas at a time.
                           if (scaleX != lastScaleX || scaleY != lastScaleY) {
                              if (scaled) {
                                 backCanvas.restore();
                                 scaled = false;
                              }

                              // Scaling applies only when both axes have a factor; a zero on
                              // either axis leaves the item unscaled.
                              if (scaleX != 0.0F && scaleY != 0.0F) {
                                 backCanvas.save();
                                 backCanvas.scale(scaleX, scaleY);
                                 scaled = true;
                              }

                              lastScaleX = scaleX;
                              lastScaleY = scaleY;
                           }

                           // Items of kind above 1 get their positions truncated to whole units,
                           // kinds 0 and 1 keep the fraction. For example, pointX 10.3 on a page
                           // of width 2 gives 20.6, drawn at 20 for kind 2.
                           float drawX = item.getKind() > 1 ? (float)((int)(pointX * pageData2.width)) : pointX * pageData2.width;
                           float drawY = item.getKind() > 1 ? (float)((int)(pointY * pageData2.height)) : pointY * pageData2.height;
                           // Anchored items on density-scaled pages are positioned from their
                           // own origin in dp, ignoring the page offset.
                           if (item.getKind() > 0 && anchor.file.isDensityScaled()) {
                              drawX = pageData2.width * (item.anchorX * AppSettings.density);
                              drawY = pageData2.height * (item.anchorY * AppSettings.density);
                           }

                           // Editing-state rendering is passed as currentMode 0; offsets and the
                           // renderer's eraser paint go to every item.
                           item.draw(backCanvas, strokeTouchHandler.paintFill, strokeTouchHandler.paintHighlight, annotationEditor.currentMode == 0, true, pageView,
                              drawX, drawY, offsetX, offsetY, annotationEditor.annotationRenderer.eraserPaint);
                        }
                     }
                  } catch (Exception exception) {
                  }

                  // A scale left open by the last item, or by an exception that ended the loop, is
                  // closed here.
                  if (scaled) {
                     backCanvas.restore();
                  }

                  // Clearing the flag means that, while a stroke is active, later frames reuse
                  // this buffer instead of rebuilding it.
                  pageView.setRedrawHighlights(false);
               }
            } catch (Exception exception) {
               break backBuffer;
            }

            try {
               // The multiply paint is created once and kept on the editor. Blending a white
               // buffer with it leaves the canvas unchanged where nothing was drawn, while
               // coloured highlights tint what lies beneath.
               if (pageView.getContainsDrawing()) {
                  if (annotationEditor.currentPaint == null) {
                     annotationEditor.currentPaint = new Paint();
                     annotationEditor.currentPaint.setAlpha(255);
                     annotationEditor.currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                  }

                  canvas.drawBitmap(pageView.getBackBuffer(), 0.0F, 0.0F, annotationEditor.currentPaint);
               }
            } catch (Exception exception) {
            }
         }

         // Live preview of the gesture in progress, still drawn in page units under the page
         // transform.
         ArrayList activeStrokes = strokeTouchHandler.activeStrokes;
         Paint paintStroke = strokeTouchHandler.paintStroke;
         Path pathMain = strokeTouchHandler.pathMain;
         AnnotationEditor scoreView = strokeTouchHandler.scoreView;
         EraserSettings eraserSettings = scoreView.annotationRenderer;
         // Previews appear only on the page whose absolute number matches pageIndex, set on the
         // gesture's down, so other pages sharing this handler state stay clear.
         if (pageView.getAbsolutePage() == strokeTouchHandler.pageIndex) {
            int mode = scoreView.currentMode;
            SheetsApplication application = scoreView.activity;
            CrescendoSettings crescendo = scoreView.annotationStore;
            HighlightSettings brush = scoreView.brushState;
            RectSettings rectSettings = scoreView.eraseOptions;
            LineSettings ellipse = scoreView.ellipseTool;
            boolean highlightMode = mode == 4;

            drawVisual: {
               if (strokeTouchHandler.strokeActive) {
                  // Mode 0 without a selection shows the selection rectangle once the drag has
                  // moved more than 10 page units from the down point on either axis.
                  // longPressFired then stays set for the rest of the stroke, and dirtyFlag
                  // suppresses the rectangle.
                  if (mode == 0 && !strokeTouchHandler.selectionMade) {
                     if (!strokeTouchHandler.longPressFired
                        && (Math.abs(strokeTouchHandler.lastPageX - strokeTouchHandler.downPageX) > 10.0F
                        || Math.abs(strokeTouchHandler.lastPageY - strokeTouchHandler.downPageY) > 10.0F)) {
                        strokeTouchHandler.longPressFired = true;
                     }

                     if (strokeTouchHandler.longPressFired && !scoreView.dirtyFlag) {
                        StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, strokeTouchHandler.paintFill);
                     }
                  } else if (mode == 8) {
                     paintStroke.setStrokeWidth(AppSettings.density * 4.0F / pageView.getZoom());
                     StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, paintStroke);
                  } else if (highlightMode) {
                     // Highlight mode draws pathMain for brush drawMode 0 and a rectangle from the
                     // down point to the last position for drawMode 1; other values draw nothing.
                     int brushMode = brush.drawMode;
                     if (brushMode == 0) {
                        canvas.drawPath(pathMain, brush.paint);
                     } else if (brushMode == 1) {
                        StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, brush.paint);
                     }
                  } else if (mode == 3) {
                     // Mode 3 previews depend on beatIndex: 0 a line path, 3 the preview path, 1 a
                     // rectangle, 2 an ellipse, 4 and 5 hairpins, 6 a staff.
                     int beatIndex = scoreView.beatIndex;
                     if (beatIndex == 0) {
                        canvas.drawPath(pathMain, scoreView.colorSettings.paint);
                     } else if (beatIndex == 3) {
                        canvas.drawPath(strokeTouchHandler.pathPreview, scoreView.arrowTool.paint);
                     } else if (beatIndex == 1) {
                        // A fill colour of 0 skips the fill. With a stroke width of 8, the fill is
                        // inset by 4 units on each side.
                        if (rectSettings.fillColor != 0) {
                           float halfStroke = rectSettings.paint.getStrokeWidth() / 2.0F;
                           // The fill is inset by half the main stroke width on every side, so
                           // it sits just inside the main rectangle's line.
                           StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX + halfStroke, strokeTouchHandler.downPageY + halfStroke,
                              strokeTouchHandler.lastPageX - halfStroke, strokeTouchHandler.lastPageY - halfStroke, rectSettings.fillPaint);
                        }

                        StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, rectSettings.paint);
                     } else if (beatIndex == 2) {
                        // The down point is the centre, and the radius is the larger of the
                        // horizontal and vertical drag spans. For example, down at 100, 100 and
                        // last at 130, 90 give spans 30 and 10 and radius 30.
                        PageData currentPage = pageView.getPageData();
                        float lastX = strokeTouchHandler.lastPageX;
                        float downX = strokeTouchHandler.downPageX;
                        float spanX = Math.max(lastX - downX, downX - lastX);
                        float lastY = strokeTouchHandler.lastPageY;
                        float downY = strokeTouchHandler.downPageY;
                        float spanY = Math.max(lastY - downY, downY - lastY);
                        float radius = Math.max(spanX, spanY);
                        if (currentPage.width == currentPage.height) {
                           int ellipseMode = ellipse.option;
                           // When the fill colour (option) differs from the stroke colour, the outline is
                           // stroked over an optional fill whose radius is pulled in by half the
                           // stroke width plus one. Otherwise the circle is drawn filled in one
                           // pass.
                           if (ellipseMode != ellipse.color) {
                              if (ellipseMode != 0) {
                                 float halfStroke = ellipse.paint.getStrokeWidth() / 2.0F;
                                 canvas.drawCircle(strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, radius - halfStroke + 1.0F, ellipse.fillPaint);
                              }

                              ellipse.paint.setStyle(Paint.Style.STROKE);
                           } else {
                              ellipse.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                           }

                           canvas.drawCircle(strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, radius, ellipse.paint);
                        } else {
                           // eraserBounds is allocated on first use and reused as the oval's
                           // bounds on later frames.
                           if (strokeTouchHandler.eraserBounds == null) {
                              strokeTouchHandler.eraserBounds = new RectF();
                           }

                           // On a non-square page ratioX and ratioY are each at least 1 and one of
                           // them is exactly 1. The radius of the axis with the shorter span is
                           // derived from the larger span and the page ratio; equal spans leave
                           // both radii equal. For example, page width 2 and height 1 give ratioX
                           // 2; spans 30 and 10 then give radius 30 and radiusY 15.
                           float ratioX = Math.max(currentPage.width / currentPage.height, 1.0F);
                           float ratioY = Math.max(currentPage.height / currentPage.width, 1.0F);
                           float radiusY;
                           if (spanX > spanY) {
                              if (ratioX > ratioY) {
                                 radiusY = radius / ratioX;
                              } else {
                                 radiusY = radius * ratioY;
                              }
                           } else {
                              radiusY = radius;
                           }

                           if (spanY > spanX) {
                              if (ratioY > ratioX) {
                                 radius /= ratioY;
                              } else {
                                 radius *= ratioX;
                              }
                           }

                           // A nonzero option draws a fill oval first, inset by half the stroke
                           // width on each side, before the outline.
                           if (ellipse.option != 0) {
                              float halfStroke = ellipse.paint.getStrokeWidth() / 2.0F;
                              float centerX = strokeTouchHandler.downPageX;
                              float centerY = strokeTouchHandler.downPageY;
                              strokeTouchHandler.eraserBounds.set(centerX - radius + halfStroke, centerY - radiusY + halfStroke, centerX + radius - halfStroke, centerY + radiusY - halfStroke);
                              canvas.drawOval(strokeTouchHandler.eraserBounds, ellipse.fillPaint);
                           }

                           float centerX = strokeTouchHandler.downPageX;
                           float centerY = strokeTouchHandler.downPageY;
                           // The outline uses the full radii on both axes, centred on the down
                           // point.
                           strokeTouchHandler.eraserBounds.set(centerX - radius, centerY - radiusY, centerX + radius, centerY + radiusY);
                           canvas.drawOval(strokeTouchHandler.eraserBounds, ellipse.paint);
                        }
                     } else if (beatIndex == 4) {
                        // A drag of 11 dp or less is lengthened to exactly 11 dp to the right of
                        // the start. For example, at density 2 the minimum is 22, so start 100
                        // with end 110 becomes end 122.
                        float startX = strokeTouchHandler.downPageX;
                        float endX = strokeTouchHandler.lastPageX;
                        float y = strokeTouchHandler.downPageY;
                        float length = Math.abs(endX - startX);
                        float minLength = AppSettings.density * 11.0F;
                        if (length <= minLength) {
                           endX = minLength + startX;
                        }

                        // Both lines run from the start point and fan out by crescendo.height
                        // above and below at the end; an end right of the start uses the crescendo
                        // paint, otherwise the decrescendo paint.
                        int spacing = crescendo.height;
                        Paint shrinkPaint = crescendo.decrescendoPaint;
                        Paint growPaint = crescendo.crescendoPaint;
                        float spread = (float)spacing;
                        if (endX > startX) {
                           canvas.drawLine(startX, y, endX, y - spread, growPaint);
                           canvas.drawLine(startX, y, endX, y + spread, growPaint);
                        } else {
                           canvas.drawLine(startX, y, endX, y - spread, shrinkPaint);
                           canvas.drawLine(startX, y, endX, y + spread, shrinkPaint);
                        }
                     } else if (beatIndex == 5) {
                        // The same shape mirrored: the lines meet at tipX, the drag end, and open
                        // at the down point. A short drag puts the tip 11 dp right of the start
                        // and uses the decrescendo paint; the crescendo paint is used only when
                        // the start lies right of the tip.
                        float endX = strokeTouchHandler.lastPageX;
                        float startX = strokeTouchHandler.downPageX;
                        float y = strokeTouchHandler.downPageY;
                        float length = Math.abs(startX - endX);
                        float minLength = AppSettings.density * 11.0F;
                        float tipX = length <= minLength ? minLength + startX : endX;
                        int spacing = crescendo.height;
                        Paint shrinkPaint = crescendo.decrescendoPaint;
                        Paint growPaint = crescendo.crescendoPaint;
                        float spread = (float)spacing;
                        if (startX > tipX) {
                           canvas.drawLine(tipX, y, startX, y - spread, growPaint);
                           canvas.drawLine(tipX, y, startX, y + spread, growPaint);
                        } else {
                           canvas.drawLine(tipX, y, startX, y - spread, shrinkPaint);
                           canvas.drawLine(tipX, y, startX, y + spread, shrinkPaint);
                        }
                     } else if (beatIndex == 6) {
                        // Staff preview: sections are drawn from images held on the handler, each
                        // placed in tempRect centred vertically on the down point.
                        BeatCounter beatCounter = strokeTouchHandler.beatCounter;
                        RectF tempRect = strokeTouchHandler.tempRectF;
                        // Images are loaded on first use. If they still cannot be loaded the staff
                        // preview is skipped, but the ink strokes after this block are still
                        // drawn.
                        if (strokeTouchHandler.staffStartImg == null) {
                           strokeTouchHandler.loadStaffImages(application.activity);
                           if (strokeTouchHandler.staffStartImg == null) {
                              break drawVisual;
                           }
                        }

                        float startX = strokeTouchHandler.downPageX;
                        float endX = strokeTouchHandler.lastPageX;
                        // A staffStyle that no longer equals staffWhite reloads the images before
                        // drawing.
                        if (AppSettings.staffStyle != strokeTouchHandler.staffWhite) {
                           strokeTouchHandler.loadStaffImages(application.activity);
                        }

                        // Without a pending long press the staff runs rightwards from the down
                        // point over the drag length; a leftward drag gives a length of 0, so only
                        // the start image is drawn.
                        if (!strokeTouchHandler.longPressPending) {
                           float remaining = (endX < startX ? startX : endX) - startX;
                           // In this code staffStartWidth serves as the staff's vertical size,
                           // while staffStartHeight and staffMiddleHeight serve as the horizontal
                           // widths of the parts.
                           float staffHeight = strokeTouchHandler.staffStartWidth;
                           float scale;
                           // Before any beat is recorded, a vertical drag of at least 40 dp
                           // changes the height by the drag, offset by 40 dp toward the down
                           // point, and never below minStaffHeight. For example, with
                           // staffStartWidth 100 at density 2, dragging up from 500 to 400 gives
                           // 100 + 100 - 80 = 120 and scale 1.2.
                           if (beatCounter.size == 0) {
                              float dragY = Math.abs(strokeTouchHandler.lastPageY - strokeTouchHandler.downPageY);
                              float density = AppSettings.density;
                              float step = 40.0F * density;
                              if (dragY >= step) {
                                 float lastY = strokeTouchHandler.lastPageY;
                                 float downY = strokeTouchHandler.downPageY;
                                 float snapped = (float)((int)((lastY < downY ? -40.0F * density : step) / (density * 10.0F)) * 10) * density;
                                 staffHeight = strokeTouchHandler.staffStartWidth + downY - lastY + snapped;
                                 float minHeight = strokeTouchHandler.minStaffHeight;
                                 if (staffHeight < minHeight) {
                                    staffHeight = minHeight;
                                 }
                              }

                              scale = staffHeight / strokeTouchHandler.staffStartWidth;
                           } else {
                              // Once beats exist the stored scaleFactor is applied instead, and
                              // the height is scaled by it.
                              scale = strokeTouchHandler.scaleFactor;
                              staffHeight *= scale;
                           }

                           float halfHeight = staffHeight / 2.0F;
                           float x;
                           // Without beats, the start image is drawn at the down point and its
                           // scaled width is taken off the remaining length. With beats, drawing
                           // starts at lastScrollY and each recorded part value 0 to 3 is drawn in
                           // turn.
                           if (beatCounter.size == 0) {
                              float y = strokeTouchHandler.downPageY;
                              tempRect.set(startX, y - halfHeight, strokeTouchHandler.staffStartHeight * scale + startX, y + halfHeight);
                              strokeTouchHandler.staffStartImg.setDocumentWidth(strokeTouchHandler.staffStartHeight * scale);
                              strokeTouchHandler.staffStartImg.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                              strokeTouchHandler.staffStartImg.renderToCanvas(canvas, tempRect);
                              float partWidth = strokeTouchHandler.staffStartHeight * scale;
                              remaining -= partWidth;
                              x = partWidth + startX;
                           } else {
                              x = strokeTouchHandler.lastScrollY;
                              // Each drawn part advances x by its scaled width; a value outside 0
                              // to 3 is skipped without advancing x.
                              for(int index = 0; index < beatCounter.size; ++index) {
                                 int part = beatCounter.values[index];
                                 float partWidth;
                                 if (part == 0) {
                                    float y = strokeTouchHandler.downPageY;
                                    tempRect.set(x, y - halfHeight, strokeTouchHandler.staffStartHeight * scale + x, y + halfHeight);
                                    strokeTouchHandler.staffStartImg.setDocumentWidth(strokeTouchHandler.staffStartHeight * scale);
                                    strokeTouchHandler.staffStartImg.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                                    strokeTouchHandler.staffStartImg.renderToCanvas(canvas, tempRect);
                                    partWidth = strokeTouchHandler.staffStartHeight;
                                 } else if (part == 1) {
                                    float y = strokeTouchHandler.downPageY;
                                    tempRect.set(x, y - halfHeight, strokeTouchHandler.staffMiddleHeight * scale + x, y + halfHeight);
                                    strokeTouchHandler.staffMiddle.setDocumentWidth(strokeTouchHandler.staffMiddleHeight * scale);
                                    strokeTouchHandler.staffMiddle.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                                    strokeTouchHandler.staffMiddle.renderToCanvas(canvas, tempRect);
                                    partWidth = strokeTouchHandler.staffMiddleHeight;
                                 } else if (part == 2) {
                                    float y = strokeTouchHandler.downPageY;
                                    tempRect.set(x, y - halfHeight, strokeTouchHandler.staffMiddleHeight * scale + x, y + halfHeight);
                                    strokeTouchHandler.staffEnd.setDocumentWidth(strokeTouchHandler.staffMiddleHeight * scale);
                                    strokeTouchHandler.staffEnd.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                                    strokeTouchHandler.staffEnd.renderToCanvas(canvas, tempRect);
                                    partWidth = strokeTouchHandler.staffMiddleHeight;
                                 } else {
                                    if (part != 3) {
                                       continue;
                                    }

                                    float y = strokeTouchHandler.downPageY;
                                    tempRect.set(x, y - halfHeight, strokeTouchHandler.staffMiddleHeight * scale + x, y + halfHeight);
                                    strokeTouchHandler.staffDoubleEnd.setDocumentWidth(strokeTouchHandler.staffMiddleHeight * scale);
                                    strokeTouchHandler.staffDoubleEnd.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                                    strokeTouchHandler.staffDoubleEnd.renderToCanvas(canvas, tempRect);
                                    partWidth = strokeTouchHandler.staffMiddleHeight;
                                 }

                                 x += partWidth * scale;
                              }
                           }

                           // Middle sections fill the rest of the drag.
                           while(remaining >= strokeTouchHandler.staffMiddleHeight * scale) {
                              // For example, a remaining length of 100 with a scaled middle width
                              // of 30 draws three sections and leaves 10 undrawn.
                              float y = strokeTouchHandler.downPageY;
                              tempRect.set(x, y - halfHeight, strokeTouchHandler.staffMiddleHeight * scale + x, y + halfHeight);
                              strokeTouchHandler.staffMiddle.setDocumentWidth(strokeTouchHandler.staffMiddleHeight * scale);
                              strokeTouchHandler.staffMiddle.setDocumentHeight(strokeTouchHandler.staffStartWidth * scale);
                              strokeTouchHandler.staffMiddle.renderToCanvas(canvas, tempRect);
                              float partWidth = strokeTouchHandler.staffMiddleHeight * scale;
                              remaining -= partWidth;
                              x += partWidth;
                           }
                        } else {
                           // While a long press is pending, one start image at its unscaled size
                           // is drawn at the current touch position, centred vertically on it.
                           float lastY = strokeTouchHandler.lastPageY;
                           float halfHeight = strokeTouchHandler.staffStartWidth / 2.0F;
                           tempRect.set(endX, lastY - halfHeight, strokeTouchHandler.staffStartHeight + endX, halfHeight + lastY);
                           strokeTouchHandler.staffStartImg.setDocumentWidth(strokeTouchHandler.staffStartHeight);
                           strokeTouchHandler.staffStartImg.setDocumentHeight(strokeTouchHandler.staffStartWidth);
                           strokeTouchHandler.staffStartImg.renderToCanvas(canvas, tempRect);
                        }
                     }
                  } else if (mode == 1 && scoreView.activeTextAnnotation == null) {
                     // Mode 1 without an active text annotation on the editor or the text tool
                     // draws the drag rectangle with the select paint.
                     if (scoreView.textTool.activeAnnotation == null) {
                        StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, strokeTouchHandler.paintSelect);
                     }
                  } else {
                     AnnotationData previewData;
                     // Mode 5 with a stamp: on a non-square page the stamp's target size is
                     // stretched by the page ratio on the longer axis while it is drawn, then set
                     // back to 1. Its position centres it on the touch point, divided by that
                     // stretch. For example, width 2 and height 1 give scaleX 2; lastPageX 300 and
                     // stamp width 40 give x 140.
                     if (mode == 5 && (previewData = scoreView.fontStyle.stamp) != null) {
                        PageData currentPage = pageView.getPageData();
                        float widthScale = currentPage.width;
                        float heightScale = currentPage.height;
                        float scaleX;
                        float scaleY;
                        if (widthScale != heightScale) {
                           if (widthScale > heightScale) {
                              scaleX = widthScale / heightScale;
                              scaleY = 1.0F;
                           } else {
                              scaleY = heightScale / widthScale;
                              scaleX = 1.0F;
                           }

                           previewData.targetWidth = scaleX;
                           previewData.targetHeight = scaleY;
                        } else {
                           scaleX = 1.0F;
                           scaleY = 1.0F;
                        }

                        previewData.draw(canvas, (strokeTouchHandler.lastPageX - (float)previewData.width / 2.0F) / scaleX,
                           (strokeTouchHandler.lastPageY - (float)previewData.height / 2.0F) / scaleY);
                        if (currentPage.width != currentPage.height) {
                           previewData.targetWidth = 1.0F;
                           previewData.targetHeight = 1.0F;
                        }
                     } else if (mode == 6) {
                        // Mode 6 shows a rectangle in eraser mode, the smoothed selection path in
                        // select mode, or, with renderer mode 0, a circle of the eraser size in dp
                        // around the touch point.
                        if (scoreView.isEraserMode()) {
                           StrokeTouchHandler.drawClippedRect(canvas, strokeTouchHandler.downPageX, strokeTouchHandler.downPageY, strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, strokeTouchHandler.paintEraser);
                        } else if (scoreView.isSelectMode()) {
                           canvas.drawPath(strokeTouchHandler.pathSmooth, eraserSettings.eraserPaint);
                        } else if (eraserSettings.mode == 0) {
                           canvas.drawCircle(strokeTouchHandler.lastPageX, strokeTouchHandler.lastPageY, eraserSettings.size * AppSettings.density, eraserSettings.eraserPaint);
                        }
                     }
                  }
               }
            }

            // Ink strokes of the current gesture are drawn after the preview, each with its own
            // width on the shared highlight or pen paint.
            if (scoreView.isDrawingMode() && !activeStrokes.isEmpty()) {
               Paint strokePaint;
               if (highlightMode) {
                  strokePaint = brush.paint;
               } else {
                  strokePaint = scoreView.penTool.paint;
               }

               // The paint's width is saved and put back after the loop, so others drawing with
               // the same paint see the original width.
               float strokeWidth = strokePaint.getStrokeWidth();
               int size = activeStrokes.size();

               for(int index = 0; index < size; ++index) {
                  InkStroke inkStroke = (InkStroke)activeStrokes.get(index);
                  strokePaint.setStrokeWidth(inkStroke.width);
                  canvas.drawPath(inkStroke.path, strokePaint);
               }

               strokePaint.setStrokeWidth(strokeWidth);
            }
         }

         // The restore drops the page scale and translation; the scale alone is applied again, so
         // the edit bar rectangle from matrixValues is scaled to page size but not shifted by the
         // page bounds.
         canvas.restore();
         if (pageScaleX != 1.0F || pageScaleY != 1.0F) {
            canvas.scale(pageScaleX, pageScaleY);
         }

         // The edit bar outline uses the same 4 dp width divided by zoom as the mode 8 rectangle.
         if (annotationEditor.editBarVisible) {
            paintStroke.setStrokeWidth(AppSettings.density * 4.0F / pageView.getZoom());
            float[] matrixValues = annotationEditor.matrixValues;
            canvas.drawRect(matrixValues[0], matrixValues[1], matrixValues[2], matrixValues[3], paintStroke);
         }
      }

   }

   /**
    * Uses hover and stylus-button events to apply the editor's pending action or restore its saved
    * mode. The event is refused when stylusOnly filters it, either reference is cleared, the
    * editor is disabled or marquee mode is on.
    */
   @Override
   public final boolean onGenericMotionEvent(MotionEvent event) {
      if (this.stylusOnly && event.getToolType(0) != 2) {
         return false;
      } else {
         AnnotationEditor annotationEditor = (AnnotationEditor)this.editorRef.get();
         PageView pageView = (PageView)this.pageViewRef.get();
         if (annotationEditor != null) {
            StrokeTouchHandler annotationSource = annotationEditor.annotationSource;
            if (pageView != null && annotationEditor.enabled && !annotationEditor.marqueeMode) {
               switch(event.getActionMasked()) {
               // ACTION_HOVER_MOVE: with a stylus button held and outlineColorChanged clear, the
               // pending action is applied; under primaryButtonTool 15 only while buttonHeld is
               // still false. Without a button, a set outlineColorChanged restores the saved mode
               // and buttonHeld is cleared.
               case 7:
                  if (event.isButtonPressed(32) || event.isButtonPressed(64)) {
                     if (!annotationEditor.outlineColorChanged && (Settings.primaryButtonTool != 15 || !this.buttonHeld)) {
                        annotationEditor.applyPendingAction();
                        this.buttonHeld = true;
                     }

                     return true;
                  }

                  if (annotationEditor.outlineColorChanged) {
                     annotationEditor.restoreSavedMode(false);
                  }

                  this.buttonHeld = false;
                  return true;
               // ACTION_HOVER_ENTER with a button already held marks buttonHeld and, unless
               // primaryButtonTool is 15, applies the pending action when outlineColorChanged is
               // clear.
               case 9:
                  if (event.isButtonPressed(32) || event.isButtonPressed(64)) {
                     this.buttonHeld = true;
                     if (!annotationEditor.outlineColorChanged && Settings.primaryButtonTool != 15) {
                        annotationEditor.applyPendingAction();
                     }

                     return true;
                  }

                  this.buttonHeld = false;
                  return true;
               // ACTION_HOVER_EXIT restores the saved mode when outlineColorChanged is set and
               // ends the button state.
               case 10:
                  if (annotationEditor.outlineColorChanged) {
                     annotationEditor.restoreSavedMode(false);
                  }

                  this.buttonHeld = false;
                  return true;
               // ACTION_BUTTON_PRESS for either stylus button applies the pending action only with
               // no stroke active, outlineColorChanged clear and buttonHeld false; it is consumed
               // either way.
               case 11:
                  if (event.getActionButton() == 32 || event.getActionButton() == 64) {
                     if (!annotationEditor.outlineColorChanged && !annotationSource.strokeActive && !this.buttonHeld) {
                        annotationEditor.applyPendingAction();
                        this.buttonHeld = true;
                     }

                     return true;
                  }
                  break;
               // ACTION_BUTTON_RELEASE for either stylus button clears buttonHeld even during a
               // stroke, but restores the saved mode only when no stroke is active.
               case 12:
                  if (event.getActionButton() == 32 || event.getActionButton() == 64) {
                     if (annotationEditor.outlineColorChanged && !annotationSource.strokeActive) {
                        annotationEditor.restoreSavedMode(false);
                     }

                     this.buttonHeld = false;
                     return true;
                  }
                  break;
               }

               // Other actions, and button events for other buttons, go to the default View
               // handling.
               return super.onGenericMotionEvent(event);
            }
         }

         // A cleared editor, a missing page view, a disabled editor or marquee mode leaves the
         // event unconsumed.
         return false;
      }
   }
}
