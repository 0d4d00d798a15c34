/*
 * Draws numbered, colored link markers over sheet pages and handles taps that create, edit and
 * follow links between two points of one song. Each link in the current song's list is drawn with
 * the marker and highlight at the same index, and ensureMarkers grows both lists together so an
 * index is valid in each. Taps reach handleTouch, which maps view pixels to page coordinates. In
 * link mode the first tap stores a start and the second tap stores an end before saving. Otherwise
 * a tap near a start marker goes through hitTestLink and jumps to the end page. The mode fields
 * are shared by reset, setLinkMode and handleTouch.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.ui.TitleTextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class LinkMarkerOverlay {
  public boolean linkMode = false;
  /**
   * Link under construction. setLinkMode(true) creates it, and a startPage of -1 means no start
   * point has been tapped yet.
   */
  public HighlightBox pendingLink = null;
  /**
   * Index i holds the marker colour of link i in the current song.
   */
  public final ArrayList<MarkerView> markers = new ArrayList<>();
  /**
   * Kept the same length as markers, which ensureMarkers relies on.
   */
  public final ArrayList<MarkerView> highlights = new ArrayList<>();
  public int primaryAlpha = 70;                  // alpha for normal marker
  public int secondaryAlpha = 35;                // alpha for highlight marker
  /**
   * Marker index the link being created will get: the current link count, so it takes the next
   * colour.
   */
  public int pendingIndex = 0;
  /**
   * Index of the existing link being edited. Any value outside the link list, -1 included, makes
   * handleTouch cancel the edit.
   */
  public int selectedIndex = -1;
  public int editStep = 0;      // 0 is start of link, 1 is end
  public boolean editingExisting = false;
  public final Paint strokePaint = new Paint();

  public boolean touchConsumed = false;
  /**
   * Each row is alpha, red, green, blue, in the argument order of Color.argb. The alpha column is
   * read when the instance is created.
   */
  public final int[][] normalColors = {
      {primaryAlpha, 1, 87, 155},       /* blue */
      {primaryAlpha, 211, 47, 47},      /* red */
      {primaryAlpha, 56, 142, 60},      /* green */
      {primaryAlpha, 255, 235, 59},     /* yellow */
      {primaryAlpha, 255, 152, 0},      /* orange */
      {primaryAlpha, 0, 150, 136},      /* teal */
      {primaryAlpha, 103, 58, 183},     /* deep purple */
      {primaryAlpha, 27, 94, 32},       /* dark green */
      {primaryAlpha, 58, 169, 244},     /* light blue */
      {primaryAlpha, 197, 17, 98},      /* pink */
      {primaryAlpha, 63, 81, 181},      /* indigo */
      {primaryAlpha, 0, 188, 212},      /* cyan */
      {primaryAlpha, 0, 150, 136},      /* teal */
      {primaryAlpha, 205, 220, 57},     /* lime */
      {primaryAlpha, 255, 193, 7},      /* amber */
      {primaryAlpha, 121, 85, 72},      /* brown */
      {primaryAlpha, 96, 125, 139},     /* blue grey */
      {primaryAlpha, 158, 158, 158},    /* grey */
      {primaryAlpha, 103, 58, 183},     /* deep purple */
      {primaryAlpha, 233, 30, 99}       /* pink */
  };

  public final int[][] highlightColors = {
      {secondaryAlpha, 1, 87, 155},       /* blue */
      {secondaryAlpha, 211, 47, 47},      /* red */
      {secondaryAlpha, 56, 142, 60},      /* green */
      {secondaryAlpha, 255, 235, 59},     /* yellow */
      {secondaryAlpha, 255, 152, 0},      /* orange */
      {secondaryAlpha, 0, 150, 136},      /* teal */
      {secondaryAlpha, 103, 58, 183},     /* deep purple */
      {secondaryAlpha, 27, 94, 32},       /* dark green */
      {secondaryAlpha, 58, 169, 244},     /* light blue */
      {secondaryAlpha, 197, 17, 98},      /* pink */
      {secondaryAlpha, 63, 81, 181},      /* indigo */
      {secondaryAlpha, 0, 188, 212},      /* cyan */
      {secondaryAlpha, 0, 150, 136},      /* teal */
      {secondaryAlpha, 205, 220, 57},     /* lime */
      {secondaryAlpha, 255, 193, 7},      /* amber */
      {secondaryAlpha, 121, 85, 72},      /* brown */
      {secondaryAlpha, 96, 125, 139},     /* blue grey */
      {secondaryAlpha, 158, 158, 158},    /* grey */
      {secondaryAlpha, 103, 58, 183},     /* deep purple */
      {secondaryAlpha, 233, 30, 99}       /* pink */
  };

  public final TextView hintView;
  public final ReaderController host;
  public final float touchSlop;
  /**
   * textPaint is declared further down, but field initializers run before this body, so it is
   * already set here.
   */
  public LinkMarkerOverlay(ReaderController host, TitleTextView hintView) {
    this.hintView = hintView;
    this.host = host;
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(AppSettings.markerScale);
    strokePaint.setAntiAlias(true);
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    textPaint.setTextSize(24 * AppSettings.markerScale);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // This runs before any marker exists, so the loop in applyTheme finds empty lists and only the
    // alpha fields and paint colours change.
    applyTheme(AppSettings.nightMode);

    // create the colored markers
    for (int i = 0; i < 20; ++i) {
      markers.add(new MarkerView(
          Color.argb(normalColors[i][0], normalColors[i][1], normalColors[i][2], normalColors[i][3]),
          primaryAlpha));
      MarkerView highlight = new MarkerView(Color.argb(
          highlightColors[i][0],
          highlightColors[i][1],
          highlightColors[i][2],
          highlightColors[i][3]),
          secondaryAlpha);

      highlights.add(highlight);
    }

    // Pixel distance the platform treats as a tap rather than a drag. hitTestLink adds it to every
    // marker radius.
    touchSlop = ViewConfiguration.get(this.host.getActivity()).getScaledTouchSlop();
  }

  /**
   * Returns to idle without touching the marker lists or pendingIndex.
   */
  public final void reset()
  {
    pendingLink = null;
    linkMode = false;
    touchConsumed = false;
    editingExisting = false;
    editingLink = null;
    selectedIndex = -1;
    editStep = 0;
  }

  /**
   * Grows both lists in step until index is valid, reusing the palette in a cycle. For example,
   * index 25 adds entries whose colour row is 25 % 20 = 5.
   */
  public final void ensureMarkers(int index) {
    while(index >= this.markers.size()) {
      int color = this.markers.size() % 20;
      this.markers.add(new MarkerView(Color.argb(normalColors[color][0], normalColors[color][1], normalColors[color][2], normalColors[color][3]), this.primaryAlpha));
      MarkerView view = new MarkerView(Color.argb(highlightColors[color][0], highlightColors[color][1], highlightColors[color][2], highlightColors[color][3]), this.secondaryAlpha);

      this.highlights.add(view);
    }
  }


  /**
   * Returns every marker to its resting alpha. Only markers that were animating cause a redraw.
   */
  public final void animateMarkers() {
    Song curSong = host.viewState.currentSong;
    if (curSong == null)
      return;
    ArrayList linksList = curSong.links;
    int linksSz = linksList.size();
    for (int i = 0; i < markers.size(); i++) {
      try {
        // stop animating markers
        markers.get(i).paint.setAlpha(primaryAlpha);
        if (markers.get(i).animating) {
          markers.get(i).animating = false;
          // Markers can outnumber links, so only indices that still have a link map to a page.
          if (i < linksSz) {
            HighlightBox box = (HighlightBox) linksList.get(i);
            // Converts the song-relative page into a global page. With currentPage 12 and
            // pageInSong 2, the song starts at global page 10, so startPage 3 gives 13.
            int pageIdx = host.viewState.currentPage - host.viewState.pageInSong + box.startPage;
            View view = host.getPageView(pageIdx);
            if (view != null)
              view.postInvalidateOnAnimation();
          }
        }
      } catch (Exception e) {
        // Caught per marker, so one failing page lookup does not stop the remaining markers from
        // being reset.
        e.printStackTrace();
      }
    }
  }

  /**
   * With target true, the highlight at the link's end is shown fully opaque. With target false,
   * the start marker is flagged to animate. Either way the page is brought into view before
   * LinkJumpTask runs.
   */
  public final void showLinkTarget(final int idx, final HighlightBox curLink, boolean target) {
    ensureMarkers(idx);
    final MarkerView marker = markers.get(idx);
    final MarkerView view = highlights.get(idx);
    marker.paint.setAlpha(primaryAlpha);
    marker.animating = !target;
    view.startTime = Clock.now();
    if (target) {
      view.paint.setAlpha(255);
      view.alpha = 255;
    }
    boolean autoscrolling = host.autoScroll.active;
    boolean bringToFront = true;
    if (autoscrolling) {
      // Records whether autoscroll was already paused, so the resume below uses that state for its
      // bringToFront flag.
      boolean paused = host.autoScroll.state.current != null ? host.autoScroll.state.current.paused : false;
      bringToFront = !paused;

      host.pagesView.stopScrollers();
      host.autoScroll.pause();
    }
    view.animating = target;
    int linkPage = target ? curLink.endPage : curLink.startPage;
    int pageIdx = (host.viewState.currentPage - host.viewState.pageInSong) + linkPage;

    // step back to the even page in these layouts
    if (((host.viewMode == 1 &&
          host.pagesView.getPageTurnMode() != 0) ||
         (host.viewMode == 9 &&
          host.activityHost.audioPlayer.pageMode != 0)) &&
        linkPage % 2 == 1) {
      pageIdx = pageIdx - 1;
    }

    // The jump task runs only if the page is already shown or goToPage succeeds. Otherwise nothing
    // is queued, but autoscroll is still resumed below.
    if (host.pagesView.isCurrentPage(pageIdx) ||
        host.goToPage(pageIdx, true)) {
      final int finalPageIdx = pageIdx;
      Runnable delayed = new LinkJumpTask(this, finalPageIdx, target, curLink);

      if (host.viewMode == 2) {
        PagedSheetView fixedView = host.pagesView;
        // In fade mode, a highlight outside the visible area is deferred until the page view has
        // scrolled, instead of running at once.
        if (((FixedPagedView)fixedView).fadeMode &&
            !fixedView.isHighlightVisible(curLink, target)) {
          // put this on the pageview queue and change to abstract view
          host.pagesView.addPendingRunnable(delayed);
          host.pagesView.scrollToPreviousPageEnd(false);
        } else {
          delayed.run();
        }
      } else {
        delayed.run();
      }
    }

    if (autoscrolling) {
      host.autoScroll.resume(bringToFront);
    }
  }

  /**
   * Returns true when the touch is consumed. Every link-mode touch is consumed; otherwise only a
   * hit on a marker counts.
   */
  public final boolean handleTouch(float x, float y, PageView view) {
    PageData pageData = view.getPageData();
    Song song = pageData.song;
    RectF bounds = pageData.bounds;
    touchConsumed = false;
    if (song != null) {
      ArrayList links = song.links;
      int pageIndex = pageData.pageIndex;
      // Maps the touch into page coordinates. With x 300, image offset 20, left 0, scale 2 and
      // bounds.left 50, the result is (300 - 20) / 2 + 50 = 190.
      float fx = (x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + bounds.left;
      float fy = (y - view.getTop()) / view.getImageScaleY() + bounds.top;
      Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
      String hint;
      if (linkMode) {
        // Dividing by markerScale on density-scaled files keeps stored points independent of that
        // setting. Matching reads in hitTestLink multiply it back for version 2 links.
        float scale = anchor.file.isDensityScaled() ? AppSettings.markerScale : 1.0f;
        boolean retval;
        if (editingExisting) {
          if (selectedIndex < 0 || selectedIndex >= links.size()) {
            // The selection no longer points at a link, so the edit is dropped and both link mode
            // and edit mode are turned off.
            reset();
            host.overlay.setLinkMode(false);
            host.pagesView.setEditMode(false);
            return false;
          } else {
            HighlightBox link = editingLink;
            // Step 0 records the new start and asks for the end point. Step 1 records the end.
            if (editStep == 0) {
              link.startPage = pageIndex;
              link.song = song;
              link.startX = fx / scale;
              link.startY = fy / scale;
              link.zoomXStart = pageData.scaleX;
              link.zoomYStart = pageData.scaleY;
              hint = host.getActivity().getString(R.string.touch_link_to);
              hintView.setText(hint);
              editStep = 1;
              retval = true;
            } else {
              HighlightBox dest = link;
              // Both ends must lie in one song. On a mismatch editStep stays at 1, so the next tap
              // tries the end point again.
              if (song != dest.song) {
                AppUtils.showToastRes(host.getActivity(), host.container.getRootView(), R.string.same_song_link,
                    Toast.LENGTH_LONG);
                retval = false;
              } else {
                dest.endPage = pageIndex;
                dest.endX = fx / scale;
                dest.endY = fy / scale;
                dest.zoomXEnd = pageData.scaleX;
                dest.zoomYEnd = pageData.scaleY;
                LinkController panel = host.linksPanel;
                ReaderController ctl = panel.editor;
                SongRepository db = ctl.activityHost.database;
                // A negative id has no database row. The in-memory link is still changed and the
                // list refreshed, but nothing is written.
                if(link.id >= 0) {
                  ContentValues values = new ContentValues();
                  values.put("SongId", link.song.id);
                  values.put("StartPage", link.startPage);
                  values.put("StartPointX", link.startX);
                  values.put("StartPointY", link.startY);
                  values.put("EndPage", link.endPage);
                  values.put("EndPointX", link.endX);
                  values.put("EndPointY", link.endY);
                  values.put("ZoomXStart", link.zoomXStart);
                  values.put("ZoomYStart", link.zoomYStart);
                  values.put("ZoomXEnd", link.zoomXEnd);
                  values.put("ZoomYEnd", link.zoomYEnd);
                  values.put("Radius", link.radius);
                  values.put("Version", link.version);
                  int updRows = db.database.update(
                      "Links",
                      values, "Id = ?",
                      new String[] { String.valueOf(link.id) });
                  // The song is only marked modified when a row was actually updated.
                  if (updRows > 0) {
                    if (link.song != null) {
                      db.touchSongModified(link.song);
                    }
                  }
                }
                ctl.overlay.setLinkMode(false);
                panel.updateLinkList(song);
                editingLink = null;
                editingExisting = false;
                setLinkMode(false);
                retval = true;
              }
            }
          }
        } else {
          // Assumes setLinkMode(true) already created pendingLink. Reaching this branch without it
          // would throw on the next line.
          HighlightBox edit = pendingLink;
          // A start page other than -1 means this tap is the second one, which completes the link.
          if (edit.startPage != -1) {
            edit.endPage = pageIndex;
            edit.endX = fx / scale;
            edit.endY = fy / scale;
            edit.zoomXEnd = pageData.scaleX;
            edit.zoomYEnd = pageData.scaleY;
            boolean linkSaved;
            // On a cross-song tap the pending link is discarded entirely rather than waiting for
            // another end tap.
            if (song != edit.song) {
              AppUtils.showToastRes(host.getActivity(), host.container.getRootView(), R.string.same_song_link, Toast.LENGTH_LONG);
              host.overlay.setLinkMode(false);
              host.pagesView.setEditMode(false);
              linkSaved = false;
            } else {
              LinkController panel = host.linksPanel;
              ReaderController editor = panel.editor;
              SongRepository db = editor.activityHost.database;
              // The link is added to the song's list even if the insert fails; only the modified
              // mark depends on the insert.
              if (db.insertLink(edit)) {
                db.touchSongModified(song);
              }

              links.add(edit);
              editor.overlay.setLinkMode(false);
              panel.updateLinkList(song);
              linkSaved = true;
            }
            retval = linkSaved;
            pendingLink = null;
            setLinkMode(false);
            // No link is being built after this point.
            pendingIndex = -1;
          } else {
            // First tap: reserves the next marker index for the new link and stores its start.
            pendingIndex = host.viewState.currentSong.links.size();
            ensureMarkers(pendingIndex);
            HighlightBox pend = pendingLink;
            pend.startPage = pageIndex;
            pend.song = song;
            pend.startX = fx / scale;
            pend.startY = fy / scale;
            pend.zoomXStart = pageData.scaleX;
            pend.zoomYStart = pageData.scaleY;
            hint = host.getActivity().getString(R.string.touch_link_to);
            hintView.setText(hint);
            retval = true;
          }
        }

        // Redraws only when a point was stored, but the touch is still consumed when it was
        // rejected.
        if (retval) {
          view.postInvalidateOnAnimation();
        }
        return true;
      } else {
        // Makes marker indices valid for every link, because the loop below indexes markers by
        // link position.
        ensureMarkers(links.size());
        Iterator existingLinksIter = links.iterator();
        for (int existingLinksIdx = 0; existingLinksIter.hasNext(); existingLinksIdx++) {
          HighlightBox link = (HighlightBox)existingLinksIter.next();
          // Markers of links starting on other pages stop animating, so only this page's markers
          // can stay lit.
          if (link.startPage != pageIndex) {
            if (markers.get(existingLinksIdx).animating) {
              markers.get(existingLinksIdx).animating = false;
              markers.get(existingLinksIdx).paint.setAlpha(primaryAlpha);
            }
          } else {
            // Ratio between the page's current scale and the scale at which the link was stored.
            // Dividing by it brings the touch into the link's own coordinate space.
            float zoomX = pageData.scaleX / link.zoomXStart;
            float zoomY = pageData.scaleY / link.zoomYStart;
            // Only version 2 and later links were stored divided by markerScale, so version 1
            // links skip that factor.
            float scale = (link.version > 1 && anchor.file.isDensityScaled()) ? AppSettings.markerScale : 1.0f;
            float linkX = fx / (zoomX * scale);
            float linkY = fy / (scale * zoomY);
            // forTouch is false, so a hit jumps to the link's end. The first link hit wins and
            // later links are not tested.
            if (hitTestLink(linkX, linkY, zoomX, zoomY, link,
              false,
              existingLinksIdx,
                view.getZoom())) {
              view.postInvalidateOnAnimation();
              return true;
            }

            if (markers.get(existingLinksIdx).animating) {
              markers.get(existingLinksIdx).animating = false;
              markers.get(existingLinksIdx).paint.setAlpha(primaryAlpha);
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Hit-tests a rectangle, not a circle, around the start point. For example, radius 20 with
   * markerScale 1.5 gives 30; at zoom 1 with slop 16 this is (16 + 30) * 1.1 = 50.6, and oviewZoom
   * 2 halves it to 25.3. With forTouch true a hit only lights the marker; otherwise the method
   * jumps to the end point.
   */
  public final boolean hitTestLink(float x, float y, float zoomX, float zoomY, HighlightBox link, boolean forTouch, int markerIdx, float oviewZoom) {
    ensureMarkers(markerIdx);
    float radius = (float)link.radius * AppSettings.markerScale;
    float slop = this.touchSlop;
    float epsilonx = radius / zoomX;
    float epsilony = radius / zoomY;
    float thresholdx = (slop + epsilonx) * 1.1f / oviewZoom;
    float thresholdy = (slop + epsilony) * 1.1f / oviewZoom;
    float xDif = Math.abs(link.startX - x);
    float yDif = Math.abs(link.startY - y);
    if (xDif < thresholdx && yDif < thresholdy) {
      if (forTouch) {
        markers.get(markerIdx).paint.setAlpha(255);
        markers.get(markerIdx).animating = true;
        return true;
      } else {
        // The start marker goes back to rest while the end highlight takes over the animation from
        // now on.
        markers.get(markerIdx).animating = false;
        markers.get(markerIdx).paint.setAlpha(primaryAlpha);
        MarkerView target = highlights.get(markerIdx);
        target.animating = true;
        target.startTime = Clock.now();
        target.paint.setAlpha(255);
        target.alpha = 255;
        boolean bringToFront = true;
        boolean autoscrolling = host.autoScroll.active;
        if (autoscrolling) {
          boolean paused = host.autoScroll.state.current != null ? host.autoScroll.state.current.paused : false;
          bringToFront = !paused;

          host.pagesView.stopScrollers();
          host.autoScroll.pause();
        }

        int targetPageIdx = host.viewState.currentPage - host.viewState.pageInSong + link.endPage;

        // step back to the even page in these layouts
        if (((host.viewMode == 1 &&
                host.pagesView.getPageTurnMode() != 0) ||
            (host.viewMode == 9 &&
                host.activityHost.audioPlayer.pageMode != 0)) &&
            link.endPage % 2 == 1) {
          targetPageIdx = targetPageIdx - 1;
        }
        // The page left for a page not shown yet is kept so the reader can jump back to it.
        int leftPage = host.viewState.currentPage;
        // Read before goToPage, which may change the current page.
        boolean shown = host.pagesView.isCurrentPage(targetPageIdx);
        if (shown ||
            host.goToPage(targetPageIdx, true)) {
          // A jump is recorded only when the view actually moved to another page.
          if (!shown) {
            host.pushJump(leftPage);
          }
          PageData targetPdata = host.getPageDataAt(targetPageIdx);
          if (targetPdata != null) {
            // Scales the stored end Y by the page's scale relative to the scale at save time. The
            // density factor mirrors the one removed on save.
            float vYZoom = targetPdata.scaleY / link.zoomYEnd;
            float scale = (link.version > 1 && targetPdata.song.getAnchor(
                    targetPdata.pageIndex).file.isDensityScaled())
                ? (AppSettings.markerScale)
                : 1.0f;
            vYZoom *= scale;
            // Vertical offset that puts the end point's Y at the top of the view, in overview zoom
            // units.
            float scrollY = (link.endY * vYZoom - targetPdata.bounds.top) * oviewZoom;
            host.pagesView.adjustVerticalOffset(scrollY);
          }
        } else {
          // When the page could not be reached, its view, if any, is still redrawn to show the
          // highlight.
          View pageView = host.pagesView.getPageViewAt(targetPageIdx);
          if (pageView != null)
            pageView.postInvalidateOnAnimation();
        }
        if (autoscrolling) {
          host.autoScroll.resume(bringToFront);
        }
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Draws a fill circle and, when the settings ask for them, a halo ring and a 1-based number, all
   * at the point scaled by the image scale. The radius shrinks as zoom grows, so it keeps a steady
   * on-screen size.
   */
  public final void drawMarker(Canvas canvas, HighlightBox link, int index,
                        float x, float y, PageView view,
                        float zoomX, float zoomY, boolean dimmed, Paint paint) {
    float scaleX = view.getImageScaleX();
    float scaleY = view.getImageScaleY();
    canvas.drawCircle(scaleX * x, scaleY * y, (float)link.radius * AppSettings
        .markerScale / Math.max(zoomX, zoomY), paint);
    if (AppSettings.showHalo) {
      // The alpha is only set when it changed, which avoids touching the shared paint on every
      // draw.
      if (this.strokePaint.getAlpha() != AppSettings.haloAlpha) {
        this.strokePaint.setAlpha(AppSettings.haloAlpha);
      }

      scaleX = view.getImageScaleX();
      scaleY = view.getImageScaleY();
      canvas.drawCircle(scaleX * x, scaleY * y, (float)link.radius * AppSettings
          .markerScale / Math.max(zoomX, zoomY), this.strokePaint);
    }

    if (AppSettings.showNumbers) {
      String label = String.valueOf(index + 1);
      // Scales the text with the radius: radius 28 at zoom 1 gives 24 times markerScale, the size
      // set in the constructor.
      float textSize = (float)link.radius / 28.0F * AppSettings.markerScale * 24.0F / Math.max(zoomX, zoomY);
      Paint MarkerNumber = this.textPaint;
      MarkerNumber.setTextSize(textSize);
      MarkerNumber.getTextBounds(label, 0, label.length(), this.textBounds);
      float textWidth = MarkerNumber.measureText(label);
      float alphaFactor;
      if (dimmed) {
        alphaFactor = 0.5F;
      } else {
        alphaFactor = 1.0F;
      }

      // Dimmed markers show their numbers at half of numberAlpha.
      int alpha = (int)(alphaFactor * AppSettings.numberAlpha);
      if (MarkerNumber.getAlpha() != alpha) {
        MarkerNumber.setAlpha(alpha);
      }

      scaleX = view.getImageScaleX();
      scaleY = view.getImageScaleY();
      // Centres the label: half the measured width to the left, and half the glyph bounds height
      // below the centre.
      canvas.drawText(label, scaleX * x - textWidth / 2.0F, scaleY * y + (float)this.textBounds.height() / 2.0F, MarkerNumber);
    }

  }

  /**
   * Acts only on a change. Enabling needs a current song and replaces any pending link with a
   * blank one. Disabling leaves pendingLink as it is.
   */
  public final void setLinkMode(boolean enabled) {
    if (linkMode != enabled) {
      linkMode = enabled;
      if (linkMode) {
        pendingLink = new HighlightBox();
        pendingLink.id = -1;
        // -1 is the "no start yet" marker that handleTouch checks.
        pendingLink.startPage = -1;
        pendingLink.endPage = -1;
        pendingLink.song = null;
        pendingLink.startX = pendingLink.startY = pendingLink.endX = pendingLink.endY = 0.0F;
        pendingLink.zoomXStart = pendingLink.zoomYStart = 1.0F;
        pendingLink.zoomXEnd = pendingLink.zoomYEnd = 1.0F;
        pendingLink.radius = (int) AppSettings.defaultRadius;
        // Version 2 marks coordinates stored without markerScale, which is how hitTestLink reads
        // them.
        pendingLink.version = 2;
        pendingIndex = host.viewState.currentSong.links.size();
        ensureMarkers(pendingIndex);
      }

    }
  }

  /**
   * Shared by every drawMarker call. Its size and alpha are overwritten on each draw that shows
   * numbers.
   */
  public final Paint textPaint = new Paint();
  public final Rect textBounds = new Rect();

  /**
   * Night mode uses stronger alphas so markers stay visible on a dark page. Only existing markers
   * are updated.
   */
  public final void applyTheme(boolean nightMode) {
    if (nightMode) {
      this.primaryAlpha = 160;
      this.secondaryAlpha = 140;
    } else {
      this.primaryAlpha = 70;
      this.secondaryAlpha = 35;
    }

    for (int i = 0; i < this.markers.size(); ++i) {
      this.markers.get(i).alpha = this.secondaryAlpha;
      this.markers.get(i).paint.setAlpha(this.primaryAlpha);
      this.highlights.get(i).alpha = this.secondaryAlpha;
      this.highlights.get(i).paint.setAlpha(this.secondaryAlpha);
    }

    Paint stroke = this.strokePaint;
    // -1 and -16777216 are opaque white and opaque black as ARGB ints.
    int color = nightMode ? -1 : -16777216;
    stroke.setColor(color);
    stroke = this.textPaint;
    color = nightMode ? -1 : -16777216;
    stroke.setColor(color);
  }

  public HighlightBox editingLink = null;
}
