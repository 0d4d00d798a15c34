/*
 * Adapts one object to several callback interfaces: each callback casts wrapped to the owner type
 * it expects and forwards to it, so a wrapper must only receive callbacks that match the object it
 * was built with. kind is stored by both constructors and only affects toString and, for kind 20,
 * the starting value of wrapped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.common.base.Preconditions;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public final class MultiTypeWrapper implements NumberSetListener, DownloadCallback, ListAdapterHost, FilterSelectionListener {
    public int kind;
    public Object wrapped;

    public void reset() {
    }

    @Override
    public void onNumberSet(View view, int playbackRate) {
        BasePanel panel = (BasePanel) this.wrapped;
        AudioFile track = panel.getCurrentTrack();
        // Without a current track there is nothing to retime, so the rate is dropped.
        if (track == null) {
            return;
        }
        // playbackRate is a percentage: 150 becomes a tempo factor of 1.5F.
        panel.applyTempoShift(track, (float) playbackRate * 0.01F);
    }

    /**
     * onCancel and onReset do the same thing: reset the fragment's page controller and post with
     * false and null.
     */
    public void onCancel() {
        ((SongEditorFilesFragment)this.wrapped).pageController.resetAndPost(false, null);
    }

    public void onReset() {
        ((SongEditorFilesFragment)this.wrapped).pageController.resetAndPost(false, null);
    }

    @Override
    public void onError(String message) {
        AppUtils.showMessageOnUiThread((HostActivity) ((IntentFileImporter)this.wrapped).hostOrCipherSuites, message);
    }

    public void onSongChanged(PdfDocumentState song) {
    }

    @Override
    public void onFilesDownloaded(List list) {
        ((IntentFileImporter) wrapped).finishWithFiles(list);
    }

    @Override
    public void notifyChanged() {
        SongActivityController b = (SongActivityController)wrapped;
        b.markPagesForReload();
        // The filter button is recolored only while the filter panel is hidden and a loader
        // exists: black when the loader has no filters, light blue otherwise.
        if(!b.filtersVisible && b.appState != null && b.appState.loader != null)
            b.filtersButton.setColorFilterById(b.appState.loader.hasNoFilters() ? R.color.button_color_black : R.color.button_color_light_blue);
    }

    @Override
    public void startVoiceInput() {
        ((SongActivityController)wrapped).showSearchDialog();
    }

    @Override
    public int getIndex(int idx) {
        // idx is ignored; the dialog keeps a single collection index.
        return ((QuickFindDialog)wrapped).collectionIndex;
    }

    /**
     * The stored value is len; idx is ignored, as in getIndex.
     */
    @Override
    public void setIndex(int idx, int len) {
        ((QuickFindDialog)wrapped).collectionIndex = len;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                // Kind 0 expects wrapped to be a LinkedHashSet and prints its elements in
                // insertion order.
                return "ResolvedFeatureGroup(features=" + ((LinkedHashSet)wrapped) + ')';
            default:
                return super.toString();
        }
    }

    public MultiTypeWrapper(int type) {
        this.kind = type;
        switch (type) {
            // Only kind 20 starts with a fresh LinkedHashMap; other kinds leave wrapped null
            // unless the public field is set.
            case 20:
                this.wrapped = new LinkedHashMap<>();
                break;
        }
    }

    public MultiTypeWrapper(Object owner, int type) {
        this.kind = type;
        this.wrapped = owner;
    }

    @Override
    public boolean canClose() {
        // Closing is never refused.
        return true;
    }
}
