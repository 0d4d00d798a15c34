// Library role moved out of PageWriter (ConstraintLayout measurer role): no app file constructs this kind; kept out of the build.
package unnamed;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.startup.Initializer;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Adler32;
import javax.net.ssl.HttpsURLConnection;

/**
 * Wraps one container for measuring. It holds a measure record shared by every measure call, a
 * list of match-constraint children, and the container that measureContainer lays out.
 */
public final class PageWriterConstraintRole {
    /**
     * Always 8, set by the only constructor.
     */
    public final int kind;
    /**
     * The one record that every measure call fills and reads back. measure casts it to
     * MeasureResult.
     */
    public Object second;
    /**
     * Refilled by updateMatchConstraintWidgets with the children that have a match-constraint
     * dimension.
     */
    public Object first;
    /**
     * The container that measureContainer runs layout on.
     */
    public Object third;

    /**
     * Fills the shared BasicMeasure.Measure in place and hands it to the measurer, so this method must
     * not run for two widgets at once. It returns whether the measurer asked for a solver pass.
     */
    public boolean measure(int strategy, WidgetMeasurer measurer, LayoutWidget widget) {
        // The input fields are written on the shared record before the measurer runs, and the
        // measured fields are read back after it.
        MeasureResult c = (MeasureResult) this.second;
        DimensionBehaviour[] behaviours = widget.dimensionBehaviours;
        int[] matchConstraintDefaults = widget.matchConstraintDefaults;
        // Index 0 is horizontal and 1 is vertical, both for the behaviours and for
        // matchConstraintDefaults.
        c.horizontalBehavior = behaviours[0];
        c.verticalBehavior = behaviours[1];
        c.horizontalDimension = widget.getWidth();
        c.verticalDimension = widget.getHeight();
        // Cleared first, so a true value afterwards can only come from this measurer call.
        c.measuredNeedsSolverPass = false;
        c.measureStrategy = strategy;
        boolean horizontalMatchConstraints = c.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatchConstraints = c.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        // A ratio counts only when it is positive. Example: with ratio 1.5 and horizontal default
        // 4, the horizontal side is passed as FIXED at the current width. With ratio 0, it stays
        // MATCH_CONSTRAINT.
        boolean horizontalUseRatio = horizontalMatchConstraints && widget.dimensionRatio > 0.0F;
        boolean verticalUseRatio = verticalMatchConstraints && widget.dimensionRatio > 0.0F;
        // A match-constraint dimension with a ratio and default 4 is measured as fixed, using the
        // widget's current size.
        if (horizontalUseRatio && matchConstraintDefaults[0] == 4) {
            c.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalUseRatio && matchConstraintDefaults[1] == 4) {
            c.verticalBehavior = DimensionBehaviour.FIXED;
        }
        // The measurer fills the measured size, the baseline fields and the solver-pass flag on
        // the record.
        measurer.measure(widget, c);
        // The widget takes the measured size even when it was passed as fixed, so a measurer that
        // reports another value resizes it.
        widget.setWidth(c.measuredWidth);
        widget.setHeight(c.measuredHeight);
        widget.hasBaseline = c.measuredHasBaseline;
        // The baseline distance is copied whether or not hasBaseline is set.
        widget.setBaselineDistance(c.measuredBaseline);
        // The strategy is reset so the shared result does not keep a stale strategy for the next
        // caller.
        c.measureStrategy = 0;
        return c.measuredNeedsSolverPass;
    }

    /**
     * The minimum sizes are cleared while the fixed size is applied, then restored with negatives
     * clamped to 0. This keeps the old minimums from limiting setWidth and setHeight.
     */
    public void measureContainer(WidgetContainer container, int optimizationLevel, int width, int height) {
        // Example: with minWidth 120, minHeight -5 and width 80, the width is set to 80 while the
        // minimum is 0. Then minWidth goes back to 120 and minHeight becomes 0.
        int minWidth = container.minWidth;
        int minHeight = container.minHeight;
        container.minWidth = 0;
        container.minHeight = 0;
        container.setWidth(width);
        container.setHeight(height);
        if (minWidth < 0) {
            container.minWidth = 0;
        } else {
            container.minWidth = minWidth;
        }
        if (minHeight < 0) {
            container.minHeight = 0;
        } else {
            container.minHeight = minHeight;
        }
        // Layout runs on the container given to the constructor, not on the argument. The two are
        // the same only if the caller passes that one.
        WidgetContainer layout = (WidgetContainer) this.third;
        // The level is set before layout, so this pass already uses it.
        layout.setOptimizationLevel(optimizationLevel);
        layout.layout();
    }

    /**
     * Rebuilds the list of children that have a match-constraint dimension, then marks the solver
     * dirty so the next layout redoes the solve.
     */
    public void updateMatchConstraintWidgets(WidgetContainer container) {
        // Cleared first, so children from a previous call that no longer match are dropped.
        ArrayList widgets = (ArrayList) this.first;
        widgets.clear();
        int size = container.children.size();
        for (int i = 0; i < size; i++) {
            LayoutWidget widget = (LayoutWidget) container.children.get(i);
            // A child with both dimensions match-constraint is still added only once, since this
            // is a single or test.
            if (widget.dimensionBehaviours[0] == DimensionBehaviour.MATCH_CONSTRAINT
                    || widget.dimensionBehaviours[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                widgets.add(widget);
            }
        }
        // Called even when the list comes out empty.
        container.invalidateGraph();
    }

    /**
     * The list and the measure record are created once here and reused for the life of the object.
     */
    public PageWriterConstraintRole(ConstraintWidgetContainer d) {
        kind = 8;
        first = new ArrayList<>();
        second = new BasicMeasure.Measure();
        this.third = d;
    }
}
