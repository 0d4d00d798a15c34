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

public final class PageWriter implements
        PieMenuListener,
        RemoteCall,
        ContentInfoImpl,
        AdapterFactory,
        GroupChosenListener,
        SongLoadListener,
        NameEnteredListener,
        InstanceProvider,
        PairConsumer,
        FutureResolver,
        ResultListener,
        SaveErrorListener {

    public static volatile PageWriter instance;
    public static final Object LOCK = new Object();
    public static final IndexedHolder INDEXED_HOLDER = new IndexedHolder(2);
    public static final CountedHolder COUNTED_HOLDER = new CountedHolder(6);
    public static final ThreadChecks THREAD_CHECKS = new ThreadChecks();
    public final int kind;
    public Object second;
    public Object first;
    public Object third;

    public PageWriter(EmojiMetadataRepo metadataRepo, EmojiSpanFactory spanFactory, GlyphChecker glyphChecker, Set set) {
        kind = 15;
        this.first = spanFactory;
        this.second = metadataRepo;
        this.third = glyphChecker;
        // An empty set skips the pre-pass. The generic cast assumes every element is an int[] of
        // code points.
        if (!set.isEmpty()) {
            for (int[] codePoints : (Set<int[]>) set) {
                String text = new String(codePoints, 0, codePoints.length);
                ExclusionCallback emojiMatchIterator = new ExclusionCallback(text, 0);
                // Runs each excluded sequence through the matcher once, with a limit of one emoji,
                // so its exclusion state is recorded at construction time.
                process(text, 0, text.length(), 1, true, emojiMatchIterator);
            }
        }
    }

    /**
     * Double-checked locking. The volatile field ensures other threads only see a fully built
     * instance, and LOCK stops two threads from both constructing one.
     */
    public static PageWriter getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PageWriter(context);
                }
            }
        }
        return instance;
    }

    // Walks the emoji trie over the text and reports every complete emoji sequence to the callback.
    public Object process(CharSequence charSequence, int position, int end, int maxEmojis, boolean processAll, EmojiProcessCallback result) {
        EmojiTrieNode rootNode = (EmojiTrieNode) ((EmojiMetadataRepo) second).rootNode;
        EmojiStateMachine machine = new EmojiStateMachine();
        machine.state = 1;
        machine.rootNode = rootNode;
        machine.currentNode = rootNode;
        int codePoint = Character.codePointAt(charSequence, position);
        boolean running = true;
        int numEmojis = 0;
        // Each pass of this outer loop starts a new candidate match at the current position.
        // "continue restart" records the new start position.
        restart: while (true) {
            int emojiStart = position;
            // Action 1 means no match, so the scan steps one code point past the candidate start.
            // Action 2 means the trie walk goes on. Action 3 means a complete sequence ends here.
            while (position < end && numEmojis < maxEmojis && running) {
                EmojiTrieNode node = (EmojiTrieNode) ((EmojiTrieNode) machine.currentNode).children.get(codePoint);
                int action;
                if (machine.state != 2) {
                    if (node == null) {
                        machine.reset();
                        action = 1;
                    } else {
                        machine.state = 2;
                        machine.currentNode = node;
                        machine.depth = 1;
                        action = 2;
                    }
                } else if (node != null) {
                    machine.currentNode = node;
                    machine.depth++;
                    action = 2;
                } else if (codePoint == 65038) {
                    machine.reset();
                    action = 1;
                } else if (codePoint != 65039) {
                    EmojiTrieNode current = (EmojiTrieNode) machine.currentNode;
                    if (current.data != null) {
                        // A one-code-point match is reported only if the state machine says it is
                        // in emoji style. Longer sequences are always reported.
                        if (machine.depth == 1) {
                            if (!machine.isEmojiStyle()) {
                                machine.reset();
                                action = 1;
                            } else {
                                machine.flushNode = (EmojiTrieNode) machine.currentNode;
                                machine.reset();
                                action = 3;
                            }
                        } else {
                            machine.flushNode = current;
                            machine.reset();
                            action = 3;
                        }
                    } else {
                        machine.reset();
                        action = 1;
                    }
                } else {
                    action = 2;
                }
                machine.lastCodePoint = codePoint;
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue;
                        }
                        // Unless processAll is set, a sequence the paint can already draw is
                        // skipped without counting. The next candidate then starts at the current
                        // position.
                        if (!processAll && hasGlyph(charSequence, emojiStart, position, ((EmojiTrieNode) machine.flushNode).data)) {
                            continue restart;
                        }
                        running = result.handleEmoji(charSequence, emojiStart, position, ((EmojiTrieNode) machine.flushNode).data);
                        numEmojis++;
                        continue restart;
                    }
                    position = Character.charCount(codePoint) + position;
                    if (position < end) {
                        codePoint = Character.codePointAt(charSequence, position);
                    }
                    continue;
                }
                // On a miss, the scan moves past only the first code point of the candidate, not
                // past everything it consumed. This way a sequence that begins inside the failed
                // one can still be found.
                position = Character.charCount(Character.codePointAt(charSequence, emojiStart)) + emojiStart;
                if (position < end) {
                    codePoint = Character.codePointAt(charSequence, position);
                }
                continue restart;
            }
            // Handles a match that runs up to the end of the text. The loop ends before any
            // mismatch can flush it, so the same acceptance rules are applied again here.
            if (machine.state == 2 && ((EmojiTrieNode) machine.currentNode).data != null
                    && (machine.depth > 1 || machine.isEmojiStyle()) && numEmojis < maxEmojis && running
                    && (processAll || !hasGlyph(charSequence, emojiStart, position, ((EmojiTrieNode) machine.currentNode).data))) {
                result.handleEmoji(charSequence, emojiStart, position, ((EmojiTrieNode) machine.currentNode).data);
            }
            return result.getResult();
        }
    }

    @Override
    public Object getInputContentInfo() {
        return null;
    }

    /**
     * Fills the shared BasicMeasure.Measure in place and hands it to the measurer, so this method must
     * not run for two widgets at once. It returns whether the measurer asked for a solver pass.
     */
    public boolean measure(int strategy, BasicMeasure.Measurer measurer, ConstraintWidget widget) {
        BasicMeasure.Measure c = (BasicMeasure.Measure) this.second;
        ConstraintWidget.DimensionBehaviour[] behaviours = widget.mListDimensionBehaviors;
        int[] matchConstraintDefaults = widget.mResolvedMatchConstraintDefault;
        c.horizontalBehavior = behaviours[0];
        c.verticalBehavior = behaviours[1];
        c.horizontalDimension = widget.getWidth();
        c.verticalDimension = widget.getHeight();
        c.measuredNeedsSolverPass = false;
        c.measureStrategy = strategy;
        boolean horizontalMatchConstraints = c.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatchConstraints = c.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean horizontalUseRatio = horizontalMatchConstraints && widget.mDimensionRatio > 0.0F;
        boolean verticalUseRatio = verticalMatchConstraints && widget.mDimensionRatio > 0.0F;
        // A match-constraint dimension with a ratio and default 4 is measured as fixed, using the
        // widget's current size.
        if (horizontalUseRatio && matchConstraintDefaults[0] == 4) {
            c.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        if (verticalUseRatio && matchConstraintDefaults[1] == 4) {
            c.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        measurer.measure(widget, c);
        widget.setWidth(c.measuredWidth);
        widget.setHeight(c.measuredHeight);
        widget.setHasBaseline(c.measuredHasBaseline);
        widget.setBaselineDistance(c.measuredBaseline);
        // The strategy is reset so the shared result does not keep a stale strategy for the next
        // caller.
        c.measureStrategy = 0;
        return c.measuredNeedsSolverPass;
    }

    public void refreshList() {
        FileChooserActivity activity = (FileChooserActivity) this.third;
        FileListAdapter adapter = activity.listAdapter;
        if (adapter == null) {
            return;
        }
        ArrayList items = adapter.items;
        adapter.filtered = activity.filterPattern != null;
        if (!adapter.filtered) {
            adapter.visibleItems = items;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListItem listItem = (ListItem) activity.listAdapter.items.get(i);
            listItem.accepted = activity.fileFilter.accepts(listItem.name);
        }
        activity.listAdapter.notifyDataSetChanged();
    }

    /**
     * The job id is an Adler-32 checksum of the package name, backend name, priority and extras.
     * The same request therefore always maps to the same job, and scheduling again replaces it.
     */
    public void schedule(UploadRequest request, int attemptNumber, boolean force) {
        SchedulerConfig config = (SchedulerConfig) this.third;
        Context context = (Context) this.first;
        ComponentName name = new ComponentName(context, JobInfoSchedulerService.class);
        JobScheduler systemService = (JobScheduler) context.getSystemService("jobscheduler");
        Adler32 addler = new Adler32();
        addler.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
        String backendName = request.backendName;
        addler.update(backendName.getBytes(Charset.forName("UTF-8")));
        ByteBuffer buffer = ByteBuffer.allocate(4);
        Priority priority = request.priority;
        addler.update(buffer.putInt(PriorityMapping.toInt(priority)).array());
        byte[] extras = request.extras;
        if (extras != null) {
            addler.update(extras);
        }
        // The checksum is an unsigned 32-bit value in a long. Casting it to int may give a
        // negative job id, which JobScheduler accepts.
        int jobId = (int) addler.getValue();
        checkPending: {
            // Unless force is set, the method does nothing when a pending job with this id already
            // has an attempt number at least as high as the new one.
            if (!force) {
                Iterator<JobInfo> iterator = systemService.getAllPendingJobs().iterator();
                JobInfo info;
                int scheduledAttempt;
                do {
                    if (!iterator.hasNext()) {
                        break checkPending;
                    }
                    info = iterator.next();
                    scheduledAttempt = ((BaseBundle) info.getExtras()).getInt("attemptNumber");
                } while (info.getId() != jobId);
                if (scheduledAttempt >= attemptNumber) {
                    LogUtils.debug(request, "JobInfoScheduler", "Upload for context %s is already scheduled. Returning...");
                    return;
                }
            }
        }
        Cursor query = ((SqlDatabase) this.second).getDatabase()
                .rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                new String[]{backendName, String.valueOf(PriorityMapping.toInt(priority))});
        Long value;
        try {
            // With no stored row for this backend and priority, the next request time is taken as
            // 0.
            if (query.moveToNext()) {
                value = query.getLong(0);
            } else {
                value = 0L;
            }
        } finally {
            query.close();
        }
        long nextRequest = value;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, name);
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextRequest, attemptNumber));
        Set flags = config.getFlags(priority);
        // Network type 2 is unmetered. Otherwise type 1 is used, meaning any network.
        if (flags.contains(SchedulerConfig.Flag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(2);
        } else {
            builder.setRequiredNetworkType(1);
        }
        if (flags.contains(SchedulerConfig.Flag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (flags.contains(SchedulerConfig.Flag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        PersistableBundle bundle = new PersistableBundle();
        ((BaseBundle) bundle).putInt("attemptNumber", attemptNumber);
        ((BaseBundle) bundle).putString("backendName", backendName);
        ((BaseBundle) bundle).putInt("priority", PriorityMapping.toInt(priority));
        if (extras != null) {
            ((BaseBundle) bundle).putString("extras", Base64.encodeToString(extras, 0));
        }
        builder.setExtras(bundle);
        // The delay is computed a second time only for the log line. It matches the scheduled
        // latency as long as getScheduleDelay is free of side effects for these inputs.
        Object[] args = {request, jobId, config.getScheduleDelay(priority, nextRequest, attemptNumber), value, attemptNumber};
        String tag = LogUtils.getTag("JobInfoScheduler");
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    args));
        }
        systemService.schedule(builder.build());
    }

    @Override
    public ArrayAdapter createAdapter(ArrayList arrayList) {
        ArrayList mStrings = new ArrayList<>();
        for (Object item : arrayList) {
            mStrings.add(((ListItem2) item).title);
        }
        return new ArrayAdapter<>((ActivityComponent) first, android.R.layout.simple_list_item_1, mStrings);
    }

    public void setBackendName(String backendName) {
        if (backendName != null) {
            this.second = backendName;
        } else {
            Log2.throwNull("Null backendName");
        }
    }

    /**
     * The minimum sizes are cleared while the fixed size is applied, then restored with negatives
     * clamped to 0. This keeps the old minimums from limiting setWidth and setHeight.
     */
    public void measureContainer(ConstraintWidgetContainer container, int optimizationLevel, int width, int height) {
        int minWidth = container.getMinWidth();
        int minHeight = container.getMinHeight();
        container.setMinWidth(0);
        container.setMinHeight(0);
        container.setWidth(width);
        container.setHeight(height);
        if (minWidth < 0) {
            container.setMinWidth(0);
        } else {
            container.setMinWidth(minWidth);
        }
        if (minHeight < 0) {
            container.setMinHeight(0);
        } else {
            container.setMinHeight(minHeight);
        }
        ConstraintWidgetContainer layout = (ConstraintWidgetContainer) this.third;
        layout.setOptimizationLevel(optimizationLevel);
        layout.layout();
    }

    /**
     * Rebuilds the list of children that have a match-constraint dimension, then marks the solver
     * dirty so the next layout redoes the solve.
     */
    public void updateMatchConstraintWidgets(ConstraintWidgetContainer container) {
        ArrayList widgets = (ArrayList) this.first;
        widgets.clear();
        int size = container.getChildren().size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = container.getChildren().get(i);
            if (widget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    || widget.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                widgets.add(widget);
            }
        }
        container.invalidateGraph();
    }

    /**
     * Writes the visible annotations of one song page into a PDF page. With linkedOnly, only
     * linked annotations are written, and a linked one is written only if it is both modified and
     * exportable. If page is null, the page is opened here and closed at the end. A page that
     * cannot be opened is skipped silently.
     */
    public void exportAnnotations(Song song, int pageIndex, int pdfPageIndex, float pageHeight, Page page, boolean linkedOnly) {
        Document document = (Document) this.first;
        HashMap fonts = (HashMap) this.third;
        // The embedded-font map is cleared for every page, because font handles are registered per
        // page.
        fonts.clear();
        AnnotationList annotations = ((Anchor) song.anchors.get(pageIndex)).annotations;
        if (annotations != null) {
            ArrayList layers = (ArrayList) annotations.layers;
            if (layers.size() != 0) {
                Page targetPage;
                int closePage;
                if (page == null) {
                    targetPage = document.o(pdfPageIndex);
                    if (targetPage == null) {
                        return;
                    }
                    targetPage.Q();
                    closePage = 1;
                } else {
                    targetPage = page;
                    closePage = 0;
                }
                int layerCount = layers.size();
                for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                    AnnotationGroup group = annotations.layer(layerIndex);
                    if (group.visible) {
                        int itemCount = group.items.size();
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            Annotation2 annotation = group.get(itemIndex);
                            // This reads as (!linkedOnly || linked) && (!linked || (modified &&
                            // exportable)), since && binds tighter than ||.
                            if ((!linkedOnly || annotation.linked) && (!annotation.linked || annotation.modified && annotation.exportable)) {
                                int type = annotation.type;
                                float firstScale = 1.0F;
                                float secondScale = 3.0F;
                                if (type != 0) {
                                    if (type != 1) {
                                        if (type != 2) {
                                            if (type != 3) {
                                                if (type == 6) {
                                                    writeShapeAnnotation(annotation, targetPage, pageHeight);
                                                }
                                            } else {
                                                MediaShape mediaShape = (MediaShape) annotation;
                                                float yScale;
                                                float imageScaleX;
                                                float imageScaleY;
                                                float xScale;
                                                ImageLayer layer;
                                                float renderScaleX;
                                                float renderScaleY;
                                                try {
                                                    // With a sizing mode above 0 the annotation is
                                                    // already in page units. Otherwise coordinates are
                                                    // divided by the annotation's own scale.
                                                    if (mediaShape.sizingMode() > 0) {
                                                        xScale = 1.0F;
                                                    } else {
                                                        xScale = mediaShape.scaleX;
                                                    }
                                                    yScale = mediaShape.sizingMode() > 0 ? 1.0F : mediaShape.scaleY;
                                                    float inverseScale = 1.0F / xScale;
                                                    ImageLayer imageLayer = mediaShape.image;
                                                    imageScaleX = imageLayer.scaleX;
                                                    imageScaleY = imageLayer.scaleY;
                                                    // The bitmap is rendered at up to 3x for sharpness.
                                                    // For example, with xScale 1 and image scale 1,1,
                                                    // renderScaleX is 3, so a 100-pixel image becomes a
                                                    // 300-pixel bitmap placed into a 100-unit box.
                                                    if (mediaShape.sizingMode() == 0) {
                                                        secondScale = 1.0F;
                                                    } else if (imageScaleX == 1.0F && imageScaleY == 1.0F || imageScaleX == -1.0F && imageScaleY == -1.0F) {
                                                        firstScale = 3.0F;
                                                    } else if (imageScaleX != imageScaleY) {
                                                        firstScale = Math.min(imageScaleX, imageScaleY);
                                                        secondScale = Math.min(firstScale, imageScaleY);
                                                    } else {
                                                        firstScale = imageScaleX;
                                                        secondScale = imageScaleY;
                                                    }
                                                    layer = mediaShape.image;
                                                    renderScaleX = inverseScale * firstScale;
                                                    renderScaleY = inverseScale * secondScale;
                                                } catch (Exception | OutOfMemoryError e) {
                                                    continue;
                                                }
                                                Bitmap bitmap;
                                                Canvas canvas;
                                                ImageLayer drawLayer;
                                                try {
                                                    layer.setScale(renderScaleX, renderScaleY);
                                                    ImageLayer scaledLayer = mediaShape.image;
                                                    bitmap = Bitmap.createBitmap(scaledLayer.width, scaledLayer.height, Bitmap.Config.ARGB_8888);
                                                    canvas = new Canvas(bitmap);
                                                    drawLayer = mediaShape.image;
                                                } catch (Exception | OutOfMemoryError e) {
                                                    continue;
                                                }
                                                try {
                                                    drawLayer.draw(canvas, 0.0F, 0.0F);
                                                    // Puts back the image's own scale after the enlarged
                                                    // render, so the on-screen annotation is left
                                                    // unchanged.
                                                    mediaShape.image.setScale(imageScaleX, imageScaleY);
                                                    PointF position = mediaShape.position;
                                                    float left = position.x / xScale;
                                                    float top = position.y / yScale;
                                                    float right = bitmap.getWidth() / firstScale + left;
                                                    float bottom = bitmap.getHeight() / secondScale + top;
                                                    // The PDF origin is at the bottom left, so y values
                                                    // are flipped with pageHeight minus y.
                                                    targetPage.B(document.x(bitmap, true), new float[]{left, pageHeight - bottom, right, pageHeight - top});
                                                } catch (Exception | OutOfMemoryError e) {}
                                            }
                                        } else if (annotation.subtype == 2) {
                                            writeInkAnnotation((InkAnnotation) annotation, targetPage, pageHeight);
                                        } else {
                                            writeShapeAnnotation(annotation, targetPage, pageHeight);
                                        }
                                    } else {
                                        writeInkAnnotation((InkAnnotation) annotation, targetPage, pageHeight);
                                    }
                                } else {
                                    TextLabel textLabel = (TextLabel) annotation;
                                    SparseArray fontCache = (SparseArray) this.second;
                                    // Text that is only pictographic symbols, or only in the
                                    // script ranges of the next pattern, is rasterised at 3x and
                                    // stamped as an image rather than written as a text
                                    // annotation.
                                    boolean matches = textLabel.text.matches("(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)+");
                                    int topPadding = 5;
                                    int savedItemCount;
                                    exportDone: {
                                        textDone: {
                                            // Emoji and CJK text is rendered into a bitmap and stamped onto the page
                                            if (matches
                                                    || textLabel.text.matches("[\\u3040-\\u30ff\\u3400-\\u4dbf\\u4e00-\\u9fff\\uf900-\\ufaff\\uff66-\\uff9f\\u3131-\\uD79D]+")) {
                                                savedItemCount = itemCount;
                                                float halfStroke;
                                                if (textLabel.hasBorder) {
                                                    halfStroke = textLabel.borderPaint.getStrokeWidth() / 2.0F;
                                                } else {
                                                    halfStroke = 0.0F;
                                                }
                                                RectF bounds = textLabel.bounds;
                                                // For sizing mode 0, the 5-unit top padding is taken
                                                // out of the stamped height, matching the top offset
                                                // applied below.
                                                float textHeight = bounds.bottom + halfStroke - (bounds.top - halfStroke + (textLabel.sizingMode() == 0 ? 5 : 0));
                                                float fontSize = textLabel.fontSize;
                                                // The font is temporarily tripled to match the 3x
                                                // bitmap. The finally block restores the font, size,
                                                // selection and the global draw flags even if
                                                // drawing throws.
                                                if (textLabel.sizingMode() == 0 || textLabel.width == 0.0F) {
                                                    textLabel.setFontSize(fontSize * 3.0F);
                                                }
                                                RectF box = textLabel.bounds;
                                                float left = box.left - halfStroke;
                                                float topEdge = box.top - halfStroke;
                                                if (textLabel.sizingMode() != 0) {
                                                    topPadding = 0;
                                                }
                                                float top = topEdge + topPadding;
                                                RectF outer = textLabel.bounds;
                                                float right = outer.right + halfStroke;
                                                float bottom = outer.bottom + halfStroke;
                                                float xScale;
                                                if (textLabel.sizingMode() > 0) {
                                                    xScale = 1.0F;
                                                } else {
                                                    xScale = textLabel.scaleX;
                                                }
                                                float yScale;
                                                if (textLabel.sizingMode() > 0) {
                                                    yScale = 1.0F;
                                                } else {
                                                    yScale = textLabel.scaleY;
                                                }
                                                float scaledHeight = (bottom - top) / yScale;
                                                double bitmapWidthValue = (right - left) / xScale * 3.0F;
                                                int bitmapWidth;
                                                double bitmapHeightValue;
                                                try {
                                                    bitmapWidth = (int) Math.ceil(bitmapWidthValue);
                                                    bitmapHeightValue = scaledHeight * 3.0F;
                                                } catch (Exception | Error e) {
                                                    break textDone;
                                                }
                                                Bitmap bitmap;
                                                try {
                                                    // If the bitmap cannot be allocated, the rest of
                                                    // this annotation is skipped and the loop goes on
                                                    // with itemCount unchanged.
                                                    bitmap = Bitmap.createBitmap(bitmapWidth, (int) Math.ceil(bitmapHeightValue),
                                                            Bitmap.Config.ARGB_8888);
                                                } catch (Exception | Error e) {
                                                    break exportDone;
                                                }
                                                Canvas canvas = new Canvas(bitmap);
                                                canvas.scale(1.0F / xScale, 1.0F / yScale);
                                                if (textLabel.sizingMode() == 0) {
                                                    canvas.translate(-left, -top);
                                                } else {
                                                    canvas.translate(-left * 3.0F, -top * 3.0F);
                                                }
                                                float savedWidth = textLabel.width;
                                                float savedHeight = textLabel.height;
                                                boolean savedSelected = textLabel.selected;
                                                int savedFlags = DisplayState.drawFlags;
                                                itemCount = savedItemCount;
                                                try {
                                                    textLabel.selected = false;
                                                    // The draw flags are cleared so the export is drawn
                                                    // without on-screen decorations such as selection.
                                                    DisplayState.drawFlags = 0;
                                                    float labelWidth;
                                                    if (textLabel.sizingMode() != 0 && (labelWidth = textLabel.width) != 0.0F) {
                                                        textLabel.draw(canvas, false, false, null, labelWidth * 3.0F, textLabel.height * 3.0F, 0, 0);
                                                    } else {
                                                        textLabel.width = 0.0F;
                                                        textLabel.height = 0.0F;
                                                        textLabel.draw(canvas, false, false, null, 0.0F, 0.0F, 0, 0);
                                                    }
                                                    ImageRef image = document.x(bitmap, true);
                                                    float scaledTop = top / yScale;
                                                    targetPage.B(image,
                                                            new float[]{left / xScale, pageHeight - (textHeight + scaledTop), right / xScale, pageHeight - scaledTop});
                                                } finally {
                                                    textLabel.setFontSize(fontSize);
                                                    textLabel.width = savedWidth;
                                                    textLabel.height = savedHeight;
                                                    textLabel.selected = savedSelected;
                                                    DisplayState.drawFlags = savedFlags;
                                                }
                                                continue;
                                            }
                                            float halfStroke;
                                            if (textLabel.hasBorder) {
                                                halfStroke = textLabel.borderPaint.getStrokeWidth() / 2.0F;
                                            } else {
                                                halfStroke = 0.0F;
                                            }
                                            RectF bounds = textLabel.bounds;
                                            float left = bounds.left - halfStroke;
                                            float topEdge = bounds.top - halfStroke;
                                            if (textLabel.sizingMode() != 0) {
                                                topPadding = 0;
                                            }
                                            float top = topEdge + topPadding;
                                            RectF box = textLabel.bounds;
                                            // The text box is widened by one font size on the
                                            // right, leaving room so the PDF viewer does not wrap
                                            // the last glyph.
                                            float right = box.right + halfStroke + textLabel.fontSize;
                                            float bottom = box.bottom + halfStroke;
                                            float xScale;
                                            if (textLabel.sizingMode() > 0) {
                                                xScale = 1.0F;
                                            } else {
                                                xScale = textLabel.scaleX;
                                            }
                                            if (textLabel.sizingMode() <= 0) {
                                                firstScale = textLabel.scaleY;
                                            }
                                            Throwable error;
                                            writeFailed: {
                                                TypefaceEntry typeface;
                                                int textColor;
                                                float borderWidth;
                                                float scaledFontSize;
                                                float[] rect;
                                                int borderColor;
                                                try {
                                                    // The cache key combines bold in bit 0 and italic in
                                                    // bit 1, so each font index caches up to four
                                                    // styles.
                                                    int bold = textLabel.typeface.isBold() ? 1 : 0;
                                                    int styleKey = (textLabel.typeface.isItalic() ? 2 : 0) | bold;
                                                    SparseArray styles = (SparseArray) fontCache.get(textLabel.fontIndex);
                                                    if (styles != null) {
                                                        typeface = (TypefaceEntry) styles.get(styleKey);
                                                    } else {
                                                        typeface = null;
                                                    }
                                                    if (typeface == null) {
                                                        int fontStyle = textLabel.fontStyle;
                                                        boolean italic;
                                                        boolean bold2;
                                                        if (fontStyle == 1) {
                                                            italic = false;
                                                            bold2 = true;
                                                        } else if (fontStyle == 2) {
                                                            bold2 = false;
                                                            italic = true;
                                                        } else if (fontStyle != 3) {
                                                            bold2 = false;
                                                            italic = false;
                                                        } else {
                                                            bold2 = true;
                                                            italic = true;
                                                        }
                                                        // Font fallback order: the requested font, then font
                                                        // 0 with the same style, then plain font 0. A null
                                                        // result is not cached, so it is looked up again
                                                        // next time.
                                                        typeface = document.w(textLabel.fontIndex, bold2, italic);
                                                        if (typeface == null && textLabel.fontIndex != 0) {
                                                            typeface = document.w(0, bold2, italic);
                                                        }
                                                        if (typeface == null) {
                                                            typeface = document.w(0, false, false);
                                                        }
                                                        if (styles == null) {
                                                            styles = new SparseArray<>();
                                                            fontCache.put(textLabel.fontIndex, styles);
                                                        }
                                                        if (typeface != null) {
                                                            styles.put(styleKey, typeface);
                                                        }
                                                    }
                                                    EmbeddedFont font = (EmbeddedFont) fonts.get(typeface);
                                                    // Registers each typeface with the page only once.
                                                    // The map is cleared per page at the top of the
                                                    // method.
                                                    if (typeface != null && font == null) {
                                                        fonts.put(typeface, targetPage.K(typeface));
                                                    }
                                                    borderColor = withAlpha(textLabel.alpha(), textLabel.hasBorder ? textLabel.borderColor : 0);
                                                    textColor = withAlpha(textLabel.alpha(), textLabel.textColor);
                                                    // itemCount temporarily carries the fill color; it is restored from savedItemCount below
                                                    if (textLabel.fillColor != 0) {
                                                        int fillColor = withAlpha(textLabel.alpha(), textLabel.fillColor);
                                                        savedItemCount = itemCount;
                                                        itemCount = fillColor;
                                                    } else {
                                                        savedItemCount = itemCount;
                                                        itemCount = 0;
                                                    }
                                                    double scaledLeft = left / xScale;
                                                    try {
                                                        rect = new float[]{(float) Math.floor(scaledLeft),
                                                                (float) Math.floor(pageHeight - bottom / firstScale),
                                                                (float) Math.ceil(right / xScale),
                                                                (float) Math.ceil(pageHeight - top / firstScale)};
                                                        if (textLabel.hasBorder) {
                                                            borderWidth = textLabel.borderWidth;
                                                        } else {
                                                            borderWidth = 0.0F;
                                                        }
                                                    } catch (Exception | OutOfMemoryError caught) {
                                                        error = caught;
                                                        break writeFailed;
                                                    }
                                                    try {
                                                        scaledFontSize = textLabel.fontSize / xScale;
                                                    } catch (Exception | OutOfMemoryError caught) {
                                                        error = caught;
                                                        break writeFailed;
                                                    }
                                                } catch (Exception | OutOfMemoryError caught) {
                                                    error = caught;
                                                    savedItemCount = itemCount;
                                                    break writeFailed;
                                                }
                                                try {
                                                    // The annotation just added is the last one on the
                                                    // page, so index count minus 1 finds it for the
                                                    // text, font and alignment updates.
                                                    if (targetPage.C(rect, borderColor, borderWidth, itemCount, scaledFontSize, textColor)) {
                                                        AnnotHandle handle = targetPage.N(targetPage.O() - 1);
                                                        // Each blank line gets a space, so the PDF text
                                                        // keeps empty lines.
                                                        String replace = textLabel.text.replace("\n\n", "\n \n");
                                                        Page annotPage = (Page) handle.page;
                                                        if (!Page.t(annotPage.a, handle.ref, replace)) {
                                                            Log.d("mbs_pro",
                                                                    "Failed to modify text for text annotation");
                                                        }
                                                        if (typeface == null ? true : !Page.s(annotPage.a, handle.ref, typeface.fontHandle)) {
                                                            Log.d("mbs_pro", "Failed to update text annotation font");
                                                        }
                                                        int alignment = textLabel.alignment;
                                                        if (!Page.u(annotPage.a, handle.ref, alignment)) {
                                                            Log.d("mbs_pro",
                                                                    "Failed to update text annotation alignment");
                                                        }
                                                        // A linked label swaps its old PDF handle for the
                                                        // new annotation so later edits go to the copy just
                                                        // written.
                                                        if (textLabel.linked) {
                                                            textLabel.pdfAnnot.dispose();
                                                            textLabel.pdfAnnot = targetPage.N(targetPage.O() - 1);
                                                        }
                                                    }
                                                    break textDone;
                                                } catch (Exception | OutOfMemoryError caught) {
                                                    error = caught;
                                                }
                                            }
                                            error.printStackTrace();
                                        }
                                    }
                                    // Restores the loop bound that may have held the fill colour
                                    // during text export.
                                    itemCount = savedItemCount;
                                }
                            }
                        }
                    }
                }
                // Only a page opened here is closed. A page passed in by the caller is left open.
                if (closePage != 0) {
                    targetPage.M();
                }
            }
        }
    }

    /**
     * Writes each stroke of the annotation as its own ink annotation. A stroke's points are stored
     * as x,y pairs, and an x of Float.MAX_VALUE ends a sub-path.
     */
    public static void writeInkAnnotation(InkAnnotation annotation, Page page, float pageHeight) {
        int dashed;
        if (annotation.lineStyle == 3) {
            dashed = 1;
        } else {
            dashed = 0;
        }
        ArrayList strokes = annotation.strokes;
        int size = strokes.size();
        int strokeIndex = 0;
        while (strokeIndex < size) {
            Object o = strokes.get(strokeIndex);
            strokeIndex++;
            InkStroke stroke = (InkStroke) o;
            int mode = annotation.sizingMode();
            float yScale = 1.0F;
            float xScale;
            if (mode > 0) {
                xScale = 1.0F;
            } else {
                xScale = annotation.scaleX;
            }
            if (annotation.sizingMode() <= 0) {
                yScale = annotation.scaleY;
            }
            int color = annotation.color;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int argb = Color.argb(annotation.alpha(), red, green, blue);
            Ink ink = new Ink(stroke.width / xScale, argb);
            int pointCount;
            // Smoothing is used only below 1500 points. From 600 points on, it is also skipped
            // when the colour is near white, meaning all three channels are at least 253.
            // Otherwise points are joined with straight lines.
            if (!annotation.smoothingDisabled && (pointCount = stroke.pointCount) < 1500 && (pointCount < 600 || red < 253 || green < 253 || blue < 253)) {
                // Smooth the stroke with cubic Bezier segments through consecutive points
                PointF point = new PointF();
                PointF p0 = new PointF();
                PointF p1 = new PointF();
                PointF p2 = new PointF();
                PointF p3 = new PointF();
                PointF a01 = new PointF();
                PointF a12 = new PointF();
                PointF a23 = new PointF();
                PointF b012 = new PointF();
                PointF b123 = new PointF();
                int segments;
                // Long strokes use 16 samples per curve instead of 25 to keep the PDF path
                // smaller.
                if (stroke.pointCount >= 600) {
                    segments = 16;
                } else {
                    segments = 25;
                }
                int index = 0;
                int penUp = 1;
                while (true) {
                    int count = stroke.pointCount;
                    if (index >= count - 1) {
                        break;
                    }
                    float[] points = stroke.points;
                    float x = points[index];
                    if (x == Float.MAX_VALUE) {
                        // Closes the sub-path at the previous point. This assumes a break marker
                        // never comes first in the array.
                        ink.d(points[index - 2] / xScale, pageHeight - points[index - 1] / yScale);
                        penUp = 1;
                    } else {
                        float scaledX = x / xScale;
                        float scaledY = points[index + 1] / yScale;
                        if (penUp != 0) {
                            ink.b(scaledX, pageHeight - scaledY);
                            penUp = 0;
                        } else {
                            // Each curve uses the previous point, this point and the next two
                            // points as control points, then moves ahead by two pairs. A tail
                            // shorter than that adds no curve points.
                            int lastIndex = index + 5;
                            if (lastIndex < count) {
                                float prevX = points[index - 2] / xScale;
                                float prevY = points[index - 1];
                                float nextX = points[index + 2];
                                float nextY = points[index + 3];
                                index += 4;
                                p0.x = prevX;
                                p0.y = prevY / yScale;
                                p1.x = scaledX;
                                p1.y = scaledY;
                                p2.x = nextX / xScale;
                                p2.y = nextY / yScale;
                                p3.x = points[index] / xScale;
                                p3.y = points[lastIndex] / yScale;
                                // De Casteljau's method: three rounds of linear interpolation give
                                // the point on the cubic curve at t.
                                for (int step = 1; step < segments; step++) {
                                    // The parameter t runs from 1/(segments-1) to 1. For example,
                                    // with 25 segments t goes 1/24, 2/24, up to 1, which ends
                                    // exactly on p3.
                                    float t = (float) step / (segments - 1);
                                    lerp(a01, p0, p1, t);
                                    lerp(a12, p1, p2, t);
                                    lerp(a23, p2, p3, t);
                                    lerp(b012, a01, a12, t);
                                    lerp(b123, a12, a23, t);
                                    lerp(point, b012, b123, t);
                                    ink.c(point.x, pageHeight - point.y);
                                }
                            }
                        }
                    }
                    index += 2;
                }
                // If the page refuses the ink, it is freed here and set to null, so the dash and
                // free steps below are skipped.
                if (!page.E(ink)) {
                    ink.a();
                    ink = null;
                }
            } else {
                int penUp = 1;
                for (int index = 0; index < stroke.pointCount - 1; index += 2) {
                    float[] points = stroke.points;
                    float x = points[index];
                    if (x == Float.MAX_VALUE) {
                        ink.d(points[index - 2] / xScale, pageHeight - points[index - 1] / yScale);
                        penUp = 1;
                    } else {
                        float y = points[index + 1];
                        if (penUp != 0) {
                            ink.b(x / xScale, pageHeight - y / yScale);
                            penUp = 0;
                        } else {
                            ink.c(x / xScale, pageHeight - y / yScale);
                        }
                    }
                }
                if (!page.E(ink)) {
                    ink.a();
                    ink = null;
                }
            }
            // The dash pattern is 4.7 times the line width on, then about 0.36 of that off.
            if (ink != null && dashed != 0) {
                AnnotHandle bb = page.N(page.O() - 1);
                float dash = annotation.lineWidth() * 4.7F;
                float[] pattern = {dash, 0.36170214F * dash};
                Page.z(((Page) bb.page).a, bb.ref, pattern);
            }
            if (ink != null) {
                ink.a();
            }
            // Even if writing failed, a linked annotation takes the page's last annotation as its
            // handle.
            if (annotation.linked) {
                annotation.pdfAnnot.dispose();
                annotation.pdfAnnot = page.N(page.O() - 1);
            }
        }
    }

    /**
     * Writes one segment from the four floats starting at offset. Styles 1, 2 and 4 are drawn as
     * ink, and the rest as a line annotation. It returns false when fewer than four floats remain.
     */
    public static boolean writeLineSegment(HighlightAnnotation ab, Page page, float pageHeight, int offset) {
        int color = withAlpha(ab.alpha(), ab.color);
        int mode = ab.sizingMode();
        float yScale = 1.0F;
        float xScale;
        if (mode > 0) {
            xScale = 1.0F;
        } else {
            xScale = ab.scaleX;
        }
        if (ab.sizingMode() <= 0) {
            yScale = ab.scaleY;
        }
        int style = ab.lineStyle;
        if (style != 1 && style != 2 && style != 4) {
            float[] points = ab.points;
            int length = points.length;
            int endIndex = offset + 3;
            if (length > endIndex) {
                float[] start = {points[offset] / xScale, pageHeight - points[offset + 1] / yScale};
                float[] end = {points[offset + 2] / xScale, pageHeight - points[endIndex] / yScale};
                return page.F(ab.strokeWidth / xScale, color, start, end);
            }
        } else {
            int length = ab.points.length;
            int endIndex = offset + 3;
            if (length > endIndex) {
                // Unlike the line branch, the ink width is not divided by xScale.
                Ink ink = new Ink(ab.strokeWidth, color);
                float[] points = ab.points;
                ink.b(points[offset] / xScale, pageHeight - points[offset + 1] / yScale);
                float[] points2 = ab.points;
                if (points2.length > endIndex) {
                    int endX = offset + 2;
                    ink.c(points2[endX] / xScale, pageHeight - points2[endIndex] / yScale);
                    float[] points3 = ab.points;
                    ink.d(points3[endX] / xScale, pageHeight - points3[endIndex] / yScale);
                }
                boolean b = page.E(ink);
                ink.a();
                return b;
            }
        }
        return false;
    }

    /**
     * Stores into out the point a fraction n of the way from the second point to the third. For
     * example, n of 0.5 gives the midpoint.
     */
    public static void lerp(PointF pointF, PointF pointF2, PointF pointF3, float n) {
        float x = pointF2.x;
        pointF.x = (pointF3.x - x) * n + x;
        float y = pointF2.y;
        pointF.y = (pointF3.y - y) * n + y;
    }

    /**
     * Writes shape and highlight annotations, with type 2 meaning highlight. Dashing is applied
     * only after a successful write, to the last annotation on the page.
     */
    public void writeShapeAnnotation(Annotation2 nd1, Page page, float pageHeight) {
        int highlight;
        if (nd1.type == 2) {
            highlight = 1;
        } else {
            highlight = 0;
        }
        int dashed;
        if ((nd1 instanceof AnnotBase ? ((AnnotBase) nd1).lineStyle : 0) == 3) {
            if (highlight != 0) {
                int subtype = nd1.subtype;
                if (subtype != 2 && subtype != 0) {
                    dashed = 0;
                } else {
                    dashed = 1;
                }
            } else {
                dashed = 1;
            }
        } else {
            dashed = 0;
        }
        float xScale;
        if (nd1.sizingMode() > 0) {
            xScale = 1.0F;
        } else {
            xScale = nd1.scaleX;
        }
        float yScale;
        if (nd1.sizingMode() > 0) {
            yScale = 1.0F;
        } else {
            yScale = nd1.scaleY;
        }
        int pointIndex = 4;
        boolean written;
        if (highlight == 0 && nd1.subtype == 2) {
            EllipseAnnotation ellipseAnnotation = (EllipseAnnotation) nd1;
            int strokeColor = withAlpha(ellipseAnnotation.alpha(), ellipseAnnotation.color);
            int fillColor;
            if (ellipseAnnotation.fillColor == 0) {
                fillColor = 0;
            } else {
                fillColor = withAlpha(ellipseAnnotation.alpha(), ellipseAnnotation.fillColor);
            }
            float strokeWidth = ellipseAnnotation.strokeWidth;
            float scaledWidth = strokeWidth / xScale;
            // The ellipse is inset by half the stroke width, so the stroke stays inside the
            // original bounds.
            float insetX = scaledWidth / 2.0F;
            float insetY = strokeWidth / yScale / 2.0F;
            float minimum = 0.0F;
            if (ellipseAnnotation.boxed) {
                if (scaledWidth > 0.0F) {
                    double boundsWidth = ellipseAnnotation.bounds.width();
                    float width = ellipseAnnotation.strokeWidth;
                    // When the shape is narrower than two stroke widths, the stroke is narrowed to
                    // keep the inset rectangle from turning inside out. Negative widths are
                    // clamped to 0.
                    if (boundsWidth < width * 2.0) {
                        float min = Math.min(width, width - ellipseAnnotation.bounds.width());
                        if (min < 0.0F) {
                            min = 0.0F;
                        }
                        scaledWidth = min / xScale;
                        insetX = scaledWidth / 2.0F;
                        insetY = min / yScale / 2.0F;
                    }
                }
                RectF s = ellipseAnnotation.bounds;
                written = page.D(new float[]{s.left / xScale + insetX, pageHeight - s.bottom / yScale + insetY, s.right / xScale - insetX,
                        pageHeight - s.top / yScale - insetY}, scaledWidth, strokeColor, fillColor);
                if (written && ellipseAnnotation.linked) {
                    ellipseAnnotation.pdfAnnot.dispose();
                    ellipseAnnotation.pdfAnnot = page.N(page.O() - 1);
                }
            } else {
                if (scaledWidth > 0.0F) {
                    float diameter = ellipseAnnotation.radius * 2.0F;
                    if (diameter < strokeWidth * 2.0) {
                        scaledWidth = Math.min(strokeWidth, strokeWidth - diameter) / yScale;
                        if (scaledWidth < 0.0F) {
                            scaledWidth = 0.0F;
                        }
                        float width = ellipseAnnotation.strokeWidth;
                        float heightInset = Math.min(width, width - ellipseAnnotation.radius * 2.0F) / yScale;
                        insetX = scaledWidth / 2.0F;
                        insetY = (!(heightInset < 0.0F) ? heightInset : minimum) / 2.0F;
                    }
                }
                PointF center = ellipseAnnotation.center;
                float x = center.x;
                float radius = ellipseAnnotation.radius;
                float y = center.y;
                written = page.D(new float[]{(x - radius) / xScale + insetX, pageHeight - (y + radius) / yScale + insetY, (x + radius) / xScale - insetX,
                        pageHeight - (y - radius) / yScale - insetY}, scaledWidth, strokeColor, fillColor);
                if (written && ellipseAnnotation.linked) {
                    ellipseAnnotation.pdfAnnot.dispose();
                    ellipseAnnotation.pdfAnnot = page.N(page.O() - 1);
                }
            }
        } else {
            float borderWidth = 0.0F;
            if (highlight != 0 && nd1.subtype == 0 || highlight == 0 && nd1.subtype == 0) {
                HighlightAnnotation highlightAnnotation = (HighlightAnnotation) nd1;
                written = writeLineSegment(highlightAnnotation, page, pageHeight, 0);
                if (written && highlightAnnotation.linked) {
                    highlightAnnotation.pdfAnnot.dispose();
                    highlightAnnotation.pdfAnnot = page.N(page.O() - 1);
                }
                // Segments after the first go in steps of four floats. Only the first segment
                // updates a linked handle, and written becomes false if any segment fails.
                for (; pointIndex < highlightAnnotation.points.length - 3; pointIndex += 4) {
                    written &= writeLineSegment(highlightAnnotation, page, pageHeight, pointIndex);
                }
            } else if (highlight != 0 && nd1.subtype == 1 || highlight == 0 && nd1.subtype == 1) {
                RectAnnot ou = (RectAnnot) nd1;
                int strokeColor = withAlpha(ou.alpha(), ou.color);
                int fillColor = ou.fillColor == 0 ? 0 : withAlpha(ou.alpha(), ou.fillColor);
                float width = highlight != 0 ? 0.0F : ou.strokeWidth;
                RectF bounds = ou.bounds;
                float left = bounds.left;
                float top = bounds.top;
                float right = bounds.right;
                float bottom = bounds.bottom;
                // A highlight rectangle has no border and is filled with its stroke colour.
                if (highlight != 0) {
                    fillColor = strokeColor;
                } else {
                    borderWidth = width;
                }
                float scaledLeft = left / xScale;
                float scaledBottom = pageHeight - bottom / yScale;
                float scaledRight = right / xScale;
                float scaledTop = pageHeight - top / yScale;
                written = page.I(new float[]{scaledLeft, scaledBottom, scaledRight, scaledTop}, borderWidth / xScale, strokeColor, fillColor);
            } else if (highlight == 0) {
                int subtype = nd1.subtype;
                if (subtype == 3) {
                    ArrowShape ik1 = (ArrowShape) nd1;
                    Path path = new Path();
                    int index = 0;
                    while (true) {
                        float[] points = ik1.points;
                        if (index >= points.length - 1) {
                            break;
                        }
                        if (index == 0) {
                            path.e(points[index], pageHeight - points[index + 1]);
                        } else {
                            path.d(points[index], pageHeight - points[index + 1]);
                        }
                        index += 2;
                    }
                    int color = withAlpha(ik1.alpha(), ik1.color);
                    written = page.G(path, color, color);
                    path.a();
                } else if (subtype == 4 || subtype == 5) {
                    LineShape hy = (LineShape) nd1;
                    Path path = new Path();
                    path.e(hy.baseX, pageHeight - (hy.baseY - hy.halfWidth));
                    path.d(hy.tipX, pageHeight - hy.tipY);
                    path.d(hy.baseX, pageHeight - (hy.baseY + hy.halfWidth));
                    written = page.H(path, withAlpha(hy.alpha(), hy.color), hy.width);
                    path.a();
                } else {
                    if (subtype == 6) {
                        StampShape stamp = (StampShape) nd1;
                        int border = stamp.border;
                        float stampScaleX = stamp.zoomX;
                        float stampScaleY = stamp.zoomY;
                        // A stamp at 1x is rendered at 3x for sharpness. Unequal zooms are both
                        // set to the smaller one.
                        if (stampScaleX == 1.0F && stampScaleY == 1.0F) {
                            stampScaleX = 3.0F;
                            stampScaleY = 3.0F;
                        } else if (stampScaleX != stampScaleY) {
                            stampScaleX = Math.min(stampScaleX, stampScaleY);
                            stampScaleY = Math.min(stampScaleX, stampScaleY);
                        }
                        if (stamp.bounds == null) {
                            stamp.computeBounds();
                        }
                        float[] bounds = stamp.bounds;
                        float boundsWidth = bounds[2] - bounds[0];
                        float borders = border * 2;
                        int bitmapWidth = (int) (Math.round(boundsWidth - borders) * stampScaleX);
                        float[] bounds2 = stamp.bounds;
                        int bitmapHeight = (int) (Math.round(bounds2[5] - bounds2[1] - borders) * stampScaleY);
                        // A stamp with zero or negative size after borders is skipped entirely,
                        // including the dash step below.
                        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                            return;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        float halfLine = stamp.lineRatio * stamp.lineSpacing / 2.0F;
                        canvas.translate(-stamp.left * stampScaleX, (-stamp.top + halfLine) * stampScaleY);
                        stamp.draw(canvas, false, false, null, stamp.width * stampScaleX, stamp.height * stampScaleY, 0, 0);
                        float right = bitmapWidth / stampScaleX + stamp.left;
                        float bottom = bitmapHeight / stampScaleY + (stamp.top - halfLine);
                        page.B(((Document) first).x(bitmap, true), new float[]{stamp.left, pageHeight - bottom, right, pageHeight - (stamp.top - halfLine)});
                        bitmap.recycle();
                    }
                    // Stamps report written as false, so no dash pattern is applied to them.
                    written = false;
                }
            } else {
                written = false;
            }
        }
        if (written && dashed != 0) {
            AnnotHandle bb = page.N(page.O() - 1);
            float dash = nd1.lineWidth() * 4.7F;
            float[] array = {dash, 0.36170214F * dash};
            Page.z(((Page) bb.page).a, bb.ref, array);
        }
    }

    public static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws the page's annotations onto the canvas. With useOverlay, highlights are drawn on a
     * white bitmap that is then multiplied over the result, so they tint content instead of
     * covering it. If that bitmap cannot be allocated, highlights are drawn inline.
     */
    public static void drawAnnotations(Song song, int pageIndex, Canvas canvas, float scaleX, float scaleY, float offsetX,
            float offsetY, float width, float height, boolean useOverlay, int primaryFlags, int secondaryFlags) {
        Anchor layout = (Anchor) song.anchors.get(pageIndex);
        AnnotationList annotations = layout.annotations;
        if (annotations != null) {
            ArrayList layers = (ArrayList) annotations.layers;
            if (layers.size() != 0) {
                Canvas overlayCanvas = null;
                OverlayBuffer overlay;
                if (useOverlay) {
                    overlay = new OverlayBuffer(0);
                } else {
                    overlay = null;
                }
                if (useOverlay) {
                    int bitmapWidth = (int) width;
                    int bitmapHeight = (int) height;
                    try {
                        overlay.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        overlayCanvas = new Canvas((Bitmap) overlay.bitmap);
                        overlayCanvas.drawColor(-1);
                    } catch (OutOfMemoryError e) {
                        useOverlay = false;
                    }
                } else {
                    overlayCanvas = null;
                }
                canvas.save();
                float translateX = -offsetX;
                float translateY = -offsetY;
                canvas.translate(translateX, translateY);
                int size = layers.size();
                int savedFlags = DisplayState.drawFlags;
                try {
                    DisplayState.drawFlags = 0;
                    for (int layerIndex = 0; layerIndex < size; layerIndex++) {
                        AnnotationGroup group = annotations.layer(layerIndex);
                        if (group != null && group.visible) {
                            int count = group.items.size();
                            int scaled = 0;
                            float lastScaleX = 0.0F;
                            float lastScaleY = 0.0F;
                            for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                                Annotation2 annotation = group.get(itemIndex);
                                // Highlights are drawn separately onto the overlay when it is in use
                                if (!useOverlay || annotation.type != 2) {
                                    if (annotation.sizingMode() == 0) {
                                        float itemScaleX = scaleX / annotation.scaleX;
                                        float itemScaleY = scaleY / annotation.scaleY;
                                        // One save and scale is shared by consecutive items with
                                        // the same scale ratio. It is restored when the ratio
                                        // changes and after each group, so the save count stays
                                        // balanced.
                                        if (itemScaleX != lastScaleX || itemScaleY != lastScaleY) {
                                            if (scaled != 0) {
                                                canvas.restore();
                                                scaled = 0;
                                            }
                                            if (itemScaleX != 0.0F && itemScaleY != 0.0F) {
                                                canvas.save();
                                                canvas.scale(itemScaleX, itemScaleY);
                                                lastScaleY = itemScaleY;
                                                lastScaleX = itemScaleX;
                                                scaled = 1;
                                            } else {
                                                lastScaleY = itemScaleY;
                                                lastScaleX = itemScaleX;
                                            }
                                        }
                                    } else if (scaled != 0) {
                                        canvas.restore();
                                        scaled = 0;
                                    }
                                    float drawHeight;
                                    float drawWidth;
                                    if (layout.settings.usesFixedSize()) {
                                        float baseWidth = annotation.width * scaleX;
                                        float density = DisplayState.density;
                                        drawHeight = annotation.height * scaleY * density;
                                        drawWidth = baseWidth * density;
                                    } else {
                                        drawHeight = height;
                                        drawWidth = width;
                                    }
                                    annotation.draw(canvas, false, false, overlay, drawWidth, drawHeight, primaryFlags, secondaryFlags);
                                }
                            }
                            if (scaled != 0) {
                                canvas.restore();
                            }
                        }
                    }
                    if (useOverlay) {
                        overlayCanvas.translate(translateX, translateY);
                        // The offset translation is undone before the overlay is composited at
                        // 0,0, because the overlay already holds its own translation.
                        canvas.restore();
                        for (int layerIndex = 0; layerIndex < size; layerIndex++) {
                            AnnotationGroup group = annotations.layer(layerIndex);
                            if (group != null && group.visible) {
                                int count = group.items.size();
                                float lastScaleX = 0.0F;
                                float lastScaleY = 0.0F;
                                int scaled = 0;
                                for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                                    Annotation2 annotation = group.get(itemIndex);
                                    if (annotation.type == 2) {
                                        if (annotation.sizingMode() == 0) {
                                            float itemScaleX = scaleX / annotation.scaleX;
                                            float itemScaleY = scaleY / annotation.scaleY;
                                            if (itemScaleX != lastScaleX || itemScaleY != lastScaleY) {
                                                if (scaled != 0) {
                                                    overlayCanvas.restore();
                                                    scaled = 0;
                                                }
                                                if (itemScaleX != 0.0F && itemScaleY != 0.0F) {
                                                    overlayCanvas.save();
                                                    overlayCanvas.scale(itemScaleX, itemScaleY);
                                                    lastScaleY = itemScaleY;
                                                    lastScaleX = itemScaleX;
                                                    scaled = 1;
                                                } else {
                                                    lastScaleY = itemScaleY;
                                                    lastScaleX = itemScaleX;
                                                }
                                            }
                                        } else if (scaled != 0) {
                                            overlayCanvas.restore();
                                            scaled = 0;
                                        }
                                        float drawHeight;
                                        float drawWidth;
                                        if (layout.settings.usesFixedSize()) {
                                            float baseWidth = annotation.width * scaleX;
                                            float density = DisplayState.density;
                                            drawHeight = annotation.height * scaleY * density;
                                            drawWidth = baseWidth * density;
                                        } else {
                                            drawWidth = width;
                                            drawHeight = height;
                                        }
                                        annotation.draw(overlayCanvas, false, true, overlay, drawWidth, drawHeight, primaryFlags, secondaryFlags);
                                    }
                                }
                                if (scaled != 0) {
                                    overlayCanvas.restore();
                                }
                            }
                        }
                        if (overlay.hasContent) {
                            Paint paint = new Paint();
                            paint.setAlpha(255);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                            canvas.drawBitmap((Bitmap) overlay.bitmap, 0.0F, 0.0F, paint);
                        }
                    } else {
                        canvas.restore();
                    }
                } finally {
                    // The global draw flags are restored even if an annotation throws.
                    DisplayState.drawFlags = savedFlags;
                }
                return;
            }
        }
    }

    /**
     * Groups o2 into the map under the key from the third function. A missing collection is
     * created with the first function, then the value from the second function is added.
     */
    @Override
    public void accept(Object o, Object o2) {
        Map map = (Map) o;
        Object apply = ((java.util.function.Function) this.third).apply(o2);
        Collection value = (Collection) map.get(apply);
        if (value == null) {
            value = (Collection) ((java.util.function.Function) this.first).apply(apply);
            map.put(apply, value);
        }
        value.add(((java.util.function.Function) this.second).apply(o2));
    }

    @Override
    public Uri getContentUri() {
        return (Uri) this.first;
    }

    @Override
    public void requestPermission() {}

    @Override
    public void onNameEntered(String s) {
        switch (kind) {
            case 19:
                {
                    Context context = (FindMissingFilesActivity) this.first;
                    FindMissingFilesActivity activity = (FindMissingFilesActivity) this.third;
                    ArrayList songs = activity.songs;
                    // If the name is taken, the same dialog is shown again with this object as
                    // listener, so the user can keep retrying until the name is unique.
                    if (activity.core.database.findGroup(CollectionItem.COLUMNS, s, 1) != null) {
                        String groupType;
                        Context dialogContext;
                        NameDialog dialog = new NameDialog(dialogContext = context, s, groupType = (String) this.second, false, false);
                        dialog.listener = this;
                        dialog.setMessage(dialogContext.getString(R.string.group_already_exists, groupType));
                        dialog.show();
                    } else {
                        CollectionItem el = new CollectionItem(s);
                        int size = songs.size();
                        int i = 0;
                        while (i < size) {
                            Object o = songs.get(i);
                            i++;
                            Song ek = (Song) o;
                            el.songs.add(ek);
                            ek.collections = (CollectionItem[]) Song.appendToArray(CollectionItem.class, el, ek.collections);
                        }
                        if (activity.core.database.addCollection(el)) {
                            LibraryListener listener = activity.core.libraryListener;
                            if (listener != null) {
                                listener.refresh(false);
                            }
                            AppUtils.showSnackbar(context, activity.contentView.getRootView(),
                                    context.getString(R.string.group_creation_successful, (String) this.second, s,
                                    Integer.valueOf(songs.size())), 0);
                        } else {
                            AppUtils.showError(context, context.getString(R.string.db_update_failed), null);
                        }
                    }
                    return;
                }
            default:
                {
                    Context context = (Activity) this.first;
                    GroupEditorListener listener = (GroupEditorListener) this.third;
                    if (listener.core.database.findGroup(Setlist.COLUMNS, s, 0) != null) {
                        String groupType;
                        NameDialog dialog = new NameDialog(context, s, groupType = (String) this.second, false, false);
                        dialog.listener = this;
                        dialog.setMessage(context.getString(R.string.group_already_exists, groupType));
                        dialog.show();
                    } else {
                        Setlist setlist = new Setlist(s);
                        ArrayList songs = listener.selection.songs;
                        int size = songs.size();
                        int i = 0;
                        while (i < size) {
                            Object o = songs.get(i);
                            i++;
                            setlist.addSong((Song) o);
                        }
                        if (listener.core.database.addSetlist(setlist)) {
                            SnackbarFactory.makeSnackbar(context, listener.contentView.getRootView(), context.getString(R.string.setlist_successful, s), 0).show(0, 0);
                        } else {
                            AppUtils.showError(context, context.getString(R.string.setlist_failed, s), null);
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public void onItemMoved(PieItem ll, float n, float n2) {}

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.second;
    }

    @Override
    public void onSongLoaded(ScanResult nt, Song ek) {
        ItemAdapter2 d = (ItemAdapter2) this.third;
        IntList list = (IntList) this.first;
        d.applyResult(nt, list, ek);
        // Removes the files selected after the first one, from the highest index down, so the
        // lower indices stay valid while removing.
        for (int i = list.size - 1; i >= 1; i--) {
            int e = list.get(i);
            EditorBatch b = d.batch;
            b.deletedFiles.add((String) b.fileNames.get(e));
            d.batch.fileNames.remove(e);
            d.batch.fileEntries.remove(e);
        }
        d.batch.song.copyFrom(ek, false);
        d.refresh(false);
        d.viewer.resetPages();
        d.viewer.invalidate();
        d.viewer.overlay.clear();
        d.viewer.setEditing(false);
        d.selection.select(-1);
        SongViewer viewer = d.viewer;
        Song d2 = d.batch.song;
        // The first selected file is the one loaded into the viewer.
        if (viewer.loadFile(d2.indexOf((PdfDocumentState) d2.files.get(list.get(0))), true)) {
            d.onLoaded();
        }
    }

    @Override
    public Uri getLinkUri() {
        return (Uri) this.third;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        LongPressRunnable cancelListener = new LongPressRunnable(this, 21);
        java.util.concurrent.Executor executor = com.google.common.util.concurrent.MoreExecutors.directExecutor();
        SafeFuture future = completer.future;
        if (future != null) {
            future.addListener(cancelListener, executor);
        }
        ((CompleterHolder) this.third).completerRef.set(completer);
        return "HandlerScheduledFuture-" + ((Callable) this.second).toString();
    }

    @Override
    public void onGroupChosen(ListItem2 ld) {
        SongStore d = (SongLibrary) this.third;
        ActivityComponent activityComponent = (ActivityComponent) this.first;
        GroupItem d2 = (GroupItem) ld.data;
        ArrayList songs = (ArrayList) this.second;
        int size = songs.size();
        int fg = 0;
        int index = 0;
        while (index < size) {
            Object o = songs.get(index);
            index++;
            Song song = (Song) o;
            // Songs already in a non-setlist group are skipped. Setlists may hold the same song
            // more than once.
            if (!(d2 instanceof Setlist) && d2.songs.contains(song)) {
                continue;
            }
            // On a database failure, the song just appended in memory is removed and adding stops.
            // Songs added before it stay.
            if (!d.addToGroup(d2, song, true)) {
                ArrayList b = d2.songs;
                b.remove(b.size() - 1);
                PopupMessage snack = SnackbarFactory.makeSnackbar(activityComponent, activityComponent.contentView.getRootView(),
                        activityComponent.getString(R.string.add_song_db_error, d2.typeName(activityComponent)), 1);
                snack.gravity = 17;
                snack.show(0, 0);
                return;
            }
            d.onSongAdded(d2, song, true);
            fg++;
        }
        activityComponent.adapter.refresh();
        int count = songs.size();
        View rootView = activityComponent.contentView;
        // The message counts only songs actually added, but the singular or plural form is chosen
        // by the number requested.
        if (count == 1) {
            AppUtils.showMessage(activityComponent, rootView.getRootView(),
                    activityComponent.getString(R.string.added_song_to_group_successful, Integer.valueOf(fg), d2.typeName(activityComponent), d2.toString()));
            return;
        }
        AppUtils.showMessage(activityComponent, rootView.getRootView(),
                activityComponent.getString(R.string.added_songs_to_group_successful, Integer.valueOf(fg), d2.typeName(activityComponent), d2.toString()));
    }

    @Override
    public Object execute() {
        try {
            DropboxClient client = (DropboxClient) this.third;
            ArrayList list = (ArrayList) this.first;
            client.addAuthHeaders(list);
            HttpResponse response = HttpHelper.startRequest(client.config, "content.dropboxapi.com", "2/files/download", (byte[]) this.second, list);
            Map headers = (Map) response.headers;
            HttpHelper.getFirstHeader(response, "X-Dropbox-Request-Id");
            HttpHelper.getFirstHeader(response, "Content-Type");
            try {
                if (false) {
                    throw (JsonParseError) null;
                }
                int status = response.statusCode;
                // 200 and 206 are successes and 409 is a typed API error. Any other status throws
                // a generic error.
                if (status != 200 && status != 206) {
                    if (status != 409) {
                        throw HttpHelper.unexpectedStatus(response);
                    }
                    throw ApiErrors.create(DownloadErrorSerializer.INSTANCE, response, null);
                }
                // The file metadata comes as JSON in the response header, and the body is the file
                // content stream, handed to the caller still open.
                List resultHeaders = (List) headers.get("dropbox-api-result");
                if (resultHeaders == null) {
                    throw new BadResponseException("Missing Dropbox-API-Result header; " + headers);
                }
                if (resultHeaders.size() == 0) {
                    throw new BadResponseException("No Dropbox-API-Result header; " + headers);
                }
                String resultJson = (String) resultHeaders.get(0);
                if (resultJson == null) {
                    throw new BadResponseException("Null Dropbox-API-Result header; " + headers);
                }
                Object result = FileMetadataSerializer.INSTANCE.deserialize(resultJson);
                return new DownloadResult(result, (InputStream) response.body);
            } catch (JsonParseError e) {
                throw new BadResponseException("Bad JSON: ".concat(e.getMessage()), e);
            } catch (IOException e) {
                throw new NetworkIOException(e);
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onSaveFailed(PdfDocumentState xk) {
        Context context = (SongEditorActivity) this.second;
        AppUtils.showError(context, context.getString(R.string.error_saving_file, xk.getName()), null);
    }

    @Override
    public void onResult(Object o, boolean b) {
        CloudFile target = (CloudFile) this.second;
        FileChooserActivity activity = (FileChooserActivity) this.third;
        if (b) {
            PathStack history = activity.history;
            CloudFile current = (CloudFile) this.first;
            PathStackImpl stack = (PathStackImpl) history;
            ArrayList entries = stack.entries;
            if (current != null) {
                int indexOf = entries.indexOf(current);
                // Moving on from an entry that is not the last drops the forward history first, as
                // in a browser.
                if (indexOf >= 0 && indexOf < entries.size() - 1) {
                    indexOf++;
                    entries.subList(indexOf, entries.size()).clear();
                    stack.notifyChanged();
                }
            }
            activity.history.push(target);
            activity.backStack.push(target);
        }
    }

    @Override
    public void onItemSelected(PieItem pieItem, float n, float n2) {
        PieMenu pieMenu;
        AnnotationEditor editor;
        ActionMenu2 b = new ActionMenu2((editor = (pieMenu = (PieMenu) this.third).editor).host.context, true);
        PieCallback callback = (PieCallback) this.first;
        int action = callback.action;
        PieMenu callbackMenu = callback.menu;
        int selected;
        switch (action) {
            case 0:
                selected = callbackMenu.editor.penOptions.sizeChoice;
                break;
            case 10:
                selected = callbackMenu.editor.penOptions.colorChoice;
                break;
            case 11:
                selected = callbackMenu.editor.shapeOptions.styleChoice;
                break;
            case 12:
                {
                    int alignment = callbackMenu.editor.textOptions.alignment;
                    // Text alignment maps to menu positions: 2 becomes 0, 1 stays 1, and anything
                    // else becomes 2.
                    selected = alignment == 2 ? 0 : alignment == 1 ? 1 : 2;
                    break;
                }
            default:
                selected = callbackMenu.editor.textOptions.fontChoice;
                break;
        }
        PopupContent[] contents = (PopupContent[]) this.second;
        int i = 0;
        for (PopupContent popupContent : contents) {
            if (i == selected) {
                popupContent.iconTint = R.color.button_color_active;
                popupContent.highlightColor = Color.rgb(252, 129, 27);
            } else {
                popupContent.iconTint = -1;
                popupContent.highlightColor = 0;
            }
            b.add(popupContent);
            i++;
        }
        b.listener = pieMenu;
        pieMenu.selectedItem = pieItem;
        Rect rect = new Rect();
        pieMenu.anchor.getGlobalVisibleRect(rect);
        editor.popupVisible = true;
        if (DeviceInfo.compact) {
            editor.hideToolbar();
            b.setOnDismiss(new EditorAction(editor, 0));
        }
        b.show(pieMenu.anchor, (int) (rect.left + n - DisplayState.density * 17.0F), rect.top + (int) n2);
    }

    /**
     * Deletes the text around a collapsed cursor, n chars before and n2 after, widened to cover
     * every marker span it touches. It returns false for a range selection, negative counts, or
     * when code-point counting meets a broken surrogate pair.
     */
    public static boolean deleteSurroundingSpans(EditConnection ci, Editable editable, int n, int n2, boolean b) {
        if (editable != null && n >= 0 && n2 >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                if (b) {
                    // Step back and forward by whole code points, rejecting broken surrogate pairs
                    int remaining = Math.max(n, 0);
                    int textLength = editable.length();
                    findStart: {
                        if (selectionStart >= 0 && textLength >= selectionStart && remaining >= 0) {
                            invalidStart: while (true) {
                                int pendingSurrogate = 0;
                                while (true) {
                                    if (remaining == 0) {
                                        break findStart;
                                    }
                                    // Walking backwards, a low surrogate must be followed by a
                                    // high one before it counts as one code point. A lone high
                                    // surrogate makes the whole request fail.
                                    if (--selectionStart < 0) {
                                        if (pendingSurrogate != 0) {
                                            break invalidStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remaining--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(n2, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidEnd: while (true) {
                                int pendingSurrogate = 0;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    // Running off the end while waiting for a low surrogate fails.
                                    // Otherwise the range stops at the end of the text.
                                    if (selectionEnd >= end) {
                                        if (pendingSurrogate != 0) {
                                            break invalidEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    selectionEnd++;
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        end = -1;
                    }
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // In char mode, the range is clamped to the text instead of failing.
                    selectionStart = Math.max(selectionStart - n, 0);
                    end = Math.min(selectionEnd + n2, editable.length());
                }
                MarkerSpan[] spans = editable.getSpans(selectionStart, end, MarkerSpan.class);
                if (spans != null && spans.length > 0) {
                    for (MarkerSpan markerSpan : spans) {
                        int spanStart = editable.getSpanStart(markerSpan);
                        int spanEnd = editable.getSpanEnd(markerSpan);
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    int max = Math.max(selectionStart, 0);
                    int min = Math.min(end, editable.length());
                    // The deletion is wrapped in a batch edit, so the input method sees a single
                    // change.
                    ci.beginBatchEdit();
                    editable.delete(max, min);
                    ci.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no modifier keys and a collapsed cursor, one key press deletes a whole marker span.
     * This happens when the cursor is at the span edge in the delete direction, or inside the
     * span.
     */
    public static boolean handleDeleteKey(Editable editable, KeyEvent event, boolean forwardDelete) {
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                MarkerSpan[] spans = editable.getSpans(selectionStart, selectionEnd, MarkerSpan.class);
                if (spans != null && spans.length > 0) {
                    for (MarkerSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static final void checkBackgroundThread() {
        if (!(Boolean) new ThreadCheckReference(0, THREAD_CHECKS, ThreadChecks.class, "isBackgroundThread", "isBackgroundThread()Z", 0, 0).invoke()) {
            String message = "Must be called on a background thread, was called on " + Thread.currentThread().getName() + ".";
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    public static final void checkBlockingThread() {
        if (!(Boolean) new ThreadCheckReference(0, THREAD_CHECKS, ThreadChecks.class, "isBlockingThread", "isBlockingThread()Z", 0, 1).invoke()) {
            String message = "Must be called on a blocking thread, was called on " + Thread.currentThread().getName() + ".";
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    /**
     * Joins the query parameters as key=value pairs with URL-encoded values. A null value becomes
     * empty. The map must hold at least one entry, since the first one is read without a check.
     */
    public static String buildUrl(HashMap hashMap, String s) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = hashMap.entrySet().iterator();
        Map.Entry next = (Map.Entry) iterator.next();
        sb.append((String) next.getKey());
        sb.append("=");
        sb.append(next.getValue() != null ? URLEncoder.encode((String) next.getValue(), "UTF-8") : "");
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append("&");
            sb.append((String) entry.getKey());
            sb.append("=");
            sb.append(entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        }
        String string = sb.toString();
        if (string.isEmpty()) {
            return s;
        }
        // A URL that already has a query gets the new part joined with "&", unless it already ends
        // in one.
        if (s.contains("?")) {
            return s.concat(!s.endsWith("&") ? "&".concat(string) : string);
        }
        return ListUtils.join(s, "?", string);
    }

    public void addHeader(String s, String s2) {
        ((HashMap) this.third).put(s, s2);
    }

    /**
     * The session id is recorded as an empty marker file whose name carries it. A null argument
     * does nothing, and a failed write is only logged.
     */
    public static void persistSessionId(CrashFileStore fileStore, String s, String s2) {
        if (s != null && s2 != null) {
            try {
                fileStore.getSessionFile(s, "aqs.".concat(s2)).createNewFile();
                return;
            } catch (IOException ex) {
                Log.w("FirebaseCrashlytics", "Failed to persist App Quality Sessions session id.", ex);
                return;
            }
        }
    }

    /**
     * Collects every class named in the metadata bundle whose value equals the startup marker
     * string and which implements the initializer type, then initialises each one.
     */
    public void discoverAndInitialize(Bundle bundle) {
        HashSet discovered = (HashSet) this.second;
        String string = ((Context) this.third).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet<>();
                for (String key : bundle.keySet()) {
                    if (string.equals(bundle.getString(key, null))) {
                        Class<Initializer> initializerClass = Initializer.class;
                        Class component = Class.forName(key);
                        if (initializerClass.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException cause) {
                throw new WrappedException(10, cause);
            }
        }
    }

    public Object doInitialize(Class obj, HashSet set) {
        HashMap map = (HashMap) this.first;
        boolean tracing = TraceHelper.isEnabled();
        Object a;
        try {
            if (tracing) {
                Trace.beginSection(TraceHelper.truncate(obj.getSimpleName()));
            }
            // A class seen again while its own dependencies are still being set up means a
            // dependency cycle.
            if (set.contains(obj)) {
                String message = "Cannot initialize " + obj.getName() + ". Cycle detected.";
                throw new IllegalStateException(message);
            }
            // Results are cached per class, so a dependency shared by several initialisers is
            // created only once.
            if (!map.containsKey(obj)) {
                set.add(obj);
                try {
                    Initializer initializer = (Initializer) obj.getDeclaredConstructor(null).newInstance(null);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class clazz : (List<Class>) dependencies) {
                            if (!map.containsKey(clazz)) {
                                doInitialize(clazz, set);
                            }
                        }
                    }
                    a = initializer.create((Context) this.third);
                    set.remove(obj);
                    map.put(obj, a);
                } catch (Throwable cause) {
                    throw new WrappedException(10, cause);
                }
            } else {
                a = map.get(obj);
            }
        } finally {
            Trace.endSection();
        }
        return a;
    }

    /**
     * Collects the names of missing required fields into one message. Extras may be null.
     */
    public UploadRequest build() {
        String s;
        if ((String) this.second == null) {
            s = " backendName";
        } else {
            s = "";
        }
        if ((Priority) this.third == null) {
            s = s.concat(" priority");
        }
        if (s.isEmpty()) {
            return new UploadRequest((String) this.second, (byte[]) this.first, (Priority) this.third);
        }
        Failures.illegalState("Missing required properties:".concat(s));
        return null;
    }

    /**
     * Reads the entire response as UTF-8 text. The stream and connection are closed on both the
     * success and failure paths.
     */
    public RadixNumber fetch() throws IOException {
        checkBlockingThread();
        String body = null;
        InputStream stream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        readBody: {
            try {
                String s = (String) this.second;
                String url = buildUrl((HashMap) this.first, s);
                String message = "GET Request URL: ".concat(url);
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", message, null);
                }
                httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.setConnectTimeout(10000);
                httpsURLConnection.setRequestMethod("GET");
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.third).entrySet()) {
                    httpsURLConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
                httpsURLConnection.connect();
                responseCode = httpsURLConnection.getResponseCode();
                stream = httpsURLConnection.getInputStream();
                if (stream != null) {
                    Reader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    char[] cbuf = new char[8192];
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        int read = bufferedReader.read(cbuf);
                        if (read != -1) {
                            sb.append(cbuf, 0, read);
                            continue;
                        }
                        body = sb.toString();
                        break readBody;
                    }
                }
            } catch (Throwable e) {
                if (stream != null) {
                    stream.close();
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                throw e;
            }
        }
        if (stream != null) {
            stream.close();
        }
        httpsURLConnection.disconnect();
        return new RadixNumber(responseCode, body);
    }

    /**
     * Caches the glyph check in the low two bits of cacheFlags: 0 means not yet checked, 2 means
     * the paint has a glyph, 1 means it has none. Bit 0x4 is carried over unchanged.
     */
    public boolean hasGlyph(CharSequence charSequence, int n, int n2, EmojiData emoji) {
        if ((emoji.cacheFlags & 0x3) == 0x0) {
            GlyphChecker checker = (GlyphChecker) this.third;
            MetadataItem item = emoji.getMetadataItem();
            int offset = item.fieldOffset(8);
            if (offset != 0) {
                ((ByteBuffer) item.buffer).getShort(offset + item.position);
            }
            ThreadLocal builderHolder = GlyphChecker.STRING_BUILDER;
            if (builderHolder.get() == null) {
                builderHolder.set(new StringBuilder());
            }
            // Uses one builder per thread, so concurrent callers never share a buffer. It is
            // cleared first because it keeps text from the last call.
            StringBuilder stringBuilder = (StringBuilder) builderHolder.get();
            stringBuilder.setLength(0);
            for (; n < n2; n++) {
                stringBuilder.append(charSequence.charAt(n));
            }
            Paint paint = checker.paint;
            String text = stringBuilder.toString();
            int level = GlyphSupport.level;
            boolean found = paint.hasGlyph(text);
            int exclusion = emoji.cacheFlags & 0x4;
            emoji.cacheFlags = found ? exclusion | 2 : exclusion | 1;
        }
        // A cached result of 1 or 3 counts as "no glyph". Only the exact value 2 returns true.
        return (emoji.cacheFlags & 0x3) == 0x2;
    }

    // Attribute list node: second is the name, first the content, third the next node
    public int computeSize(ConstantPool pool) {
        int size = 0;
        for (PageWriter attribute = this; attribute != null; attribute = (PageWriter) attribute.third) {
            pool.addUtf8((String) attribute.second);
            size += ((byte[]) attribute.first).length + 6;
        }
        return size;
    }

    /**
     * Writes the list in the same order and form that computeSize counts.
     */
    public void writeTo(ConstantPool pool, ByteWriter output) {
        for (PageWriter attribute = this; attribute != null; attribute = (PageWriter) attribute.third) {
            byte[] content = (byte[]) attribute.first;
            int length = content.length;
            output.putShort(pool.addUtf8((String) attribute.second));
            output.putInt(length);
            output.putBytes(0, length, content);
        }
    }

    @Override
    public Object get() {
        Context context = (Context) ((ContextModule) this.first).context;
        EventClock clock = (EventClock) ((ValueProvider) this.second).get();
        EventStore store = (EventStore) ((InstanceProvider) this.third).get();
        return Factories.create(store, new LazyValue(new StoreSupplier(store, 1)), ClockAdapter.wrap(clock), new ContextSupplier(context, 1));
    }

    @Override
    public boolean equals(Object o) {
        switch (this.kind) {
            case 0:
                {
                    GenericDeclaration declaration = (GenericDeclaration) this.first;
                    String name = (String) this.second;
                    // In this mode, the other object matches only if it is a proxy backed by this
                    // same implementation type, and the bounds must match too. Otherwise only the
                    // name and declaration are compared.
                    if (TypeVariableSupport.NATIVE_EQUALS) {
                        if (o == null || !Proxy.isProxyClass(o.getClass())
                                || !(Proxy.getInvocationHandler(o) instanceof TypeVariableHandler)) {
                            return false;
                        }
                        PageWriter other = ((TypeVariableHandler) Proxy.getInvocationHandler(o)).impl;
                        if (!name.equals((String) other.second) || !declaration.equals((GenericDeclaration) other.first)
                                || !((ImmutableList) third).equals((ImmutableList) other.third)) {
                            return false;
                        }
                    } else {
                        if (!(o instanceof TypeVariable)) {
                            return false;
                        }
                        TypeVariable variable = (TypeVariable) o;
                        if (!name.equals(variable.getName()) || !declaration.equals(variable.getGenericDeclaration())) {
                            return false;
                        }
                    }
                    return true;
                }
            default:
                return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        switch (kind) {
            case 0:
                {
                    // Only the declaration and name are hashed. Bounds are left out, so objects
                    // equal in either mode get the same hash.
                    int hashCode = ((GenericDeclaration) first).hashCode();
                    return ((String) second).hashCode() ^ hashCode;
                }
            default:
                return super.hashCode();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                return (String) second;
            case 28:
                return "JsonConfiguration(encodeDefaults=false, ignoreUnknownKeys=false, isLenient=false, allowStructuredMapKeys=false, prettyPrint=false, explicitNulls=true, prettyPrintIndent='"
                        + (String) second + "', coerceInputValues=false, useArrayPolymorphism=false, classDiscriminator='"
                        + (String) first
                        + "', allowSpecialFloatingPointValues=false, useAlternativeNames=true, namingStrategy=null, decodeEnumsCaseInsensitive=false, allowTrailingComma=false, allowComments=false, classDiscriminatorMode="
                        + (DiscriminatorMode) third + ")";
            default:
                return super.toString();
        }
    }

    public PageWriter(int kind, Object first, Object second, Object third, boolean marker) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public PageWriter(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public PageWriter(String c) {
        kind = 6;
        this.second = c;
    }

    public PageWriter(ExecutorService service, ExecutorService service1) {
        kind = 3;
        first = new SerialWorker(service);
        this.second = new SerialWorker(service);
        ExecutorChecks.verify(null);
        third = new SerialWorker(service1);
    }

    public PageWriter(HashMap queryParams, String url) {
        kind = 25;
        this.second = url;
        this.first = queryParams;
        third = new HashMap<>();
    }

    public PageWriter(Document b) {
        kind = 5;
        second = new SparseArray<>();
        third = new HashMap<>();
        this.first = b;
    }

    public PageWriter(Throwable b, String c, Object[] d) {
        kind = 21;
        this.second = c;
        this.first = b;
        this.third = d;
    }

    public PageWriter() {
        kind = 28;
        DiscriminatorMode mode = DiscriminatorMode.POLYMORPHIC;
        this.second = "    ";
        first = "type";
        third = mode;
    }

    public PageWriter(CrashFileStore b) {
        kind = 2;
        second = null;
        third = null;
        this.first = b;
    }

    public PageWriter(Context context) {
        kind = 1;
        third = context.getApplicationContext();
        second = new HashSet<>();
        first = new HashMap<>();
    }

    public PageWriter(ConstraintWidgetContainer d) {
        kind = 8;
        first = new ArrayList<>();
        second = new BasicMeasure.Measure();
        this.third = d;
    }

    public PageWriter(int kind) {
        this.kind = kind;
    }

    public PageWriter(DropboxClient d, ArrayList b, byte[] c) {
        kind = 14;
        FileMetadataSerializer resultSerializer = FileMetadataSerializer.INSTANCE;
        DownloadErrorSerializer errorSerializer = DownloadErrorSerializer.INSTANCE;
        this.third = d;
        this.first = b;
        this.second = c;
    }

    public PageWriter(GenericDeclaration declaration, String s, Type[] types) {
        kind = 0;
        TypeChecks.disallowPrimitives(types, "bound for type variable");
        first = (GenericDeclaration) Preconditions.checkNotNull(declaration);
        second = (String) Preconditions.checkNotNull(s);
        third = ImmutableList.copyOf(types);
    }

    public PageWriter(URL b, RequestBody d, String c) {
        kind = 11;
        this.first = b;
        this.third = d;
        this.second = c;
    }

    public PageWriter(FileChooserActivity fileChooserActivity) {
        kind = 16;
        this.third = fileChooserActivity;
        this.first = new LongPressRunnable(this, 12);
    }

    public PageWriter(ClosureTask d) {
        kind = 10;
        this.third = d;
        this.second = new AtomicBoolean(false);
        // Schedules a timeout task to run after 2 seconds. The flag starts false.
        this.first = ((TaskExecutor) d.executor).scheduler.schedule(new TimeoutTask(this, 0), 2000L, TimeUnit.MILLISECONDS);
    }

    public PageWriter(FileChooserActivity c, CloudFile d) {
        kind = 17;
        this.second = d;
        this.third = c;
        String path = FileChooserActivity.EXTRA_PATH;
        this.first = c.getCurrentFolder();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
