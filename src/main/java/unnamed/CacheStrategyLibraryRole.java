// Library role moved out of CacheStrategy (ML Kit log encoder registry, Guava MapMaker entry helpers, finalizer class loader and the other interface roles); no app file uses these roles.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import com.google.common.base.FinalizableReferenceQueue;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Each instance serves whichever of the implemented interfaces its caller uses it through. type is
 * read only in transform; every other method gives the same result for any type, so instances that
 * differ only in type behave alike outside transform.
 */
class CacheStrategyLibraryRole implements FunctionalBase, NodeOps, ObjectFunction, FinalizerLoader, StringPredicate, LoggerSource, Closeable2, ObjectPredicate, VersionPolicy {
    /**
     * Selects transform's branch: 14 treats the input as a RectListSource, and every other value,
     * 0 included, treats it as a RecognizedElement.
     */
    public final int type;

    /**
     * Package-private, so instances are created only by code in this package.
     */
    CacheStrategyLibraryRole(int type) {
        this.type = type;
    }


    /**
     * Pairs each value class with the shared INSTANCE of its encoder. A class that is not
     * registered here gets no encoder from this method.
     */
    public void registerMappings(EncoderRegistry mappings) {
        // Each line pairs a value class with the INSTANCE of the encoder of the matching name,
        // such as SessionEvent with SessionEventEncoder. Supporting a new value class means adding
        // both its encoder and its line here.
        mappings.register(SessionEvent.class, SessionEventEncoder.INSTANCE);
        mappings.register(ModelLoadEvent.class, ModelLoadEventEncoder.INSTANCE);
        mappings.register(DetectorOptions.class, DetectorOptionsEncoder.INSTANCE);
        mappings.register(ImageInfo.class, ImageInfoEncoder.INSTANCE);
        mappings.register(InferenceTiming.class, InferenceTimingEncoder.INSTANCE);
        mappings.register(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        mappings.register(SdkInfo.class, SdkInfoEncoder.INSTANCE);
        mappings.register(AppInfo.class, AppInfoEncoder.INSTANCE);
        mappings.register(ErrorDetail.class, ErrorDetailEncoder.INSTANCE);
        mappings.register(DownloadEvent.class, DownloadEventEncoder.INSTANCE);
        mappings.register(LogSource.class, LogSourceEncoder.INSTANCE);
        mappings.register(AcceleratorInfo.class, AcceleratorInfoEncoder.INSTANCE);
        mappings.register(PipelineStats.class, PipelineStatsEncoder.INSTANCE);
        mappings.register(TextBlockStats.class, TextBlockStatsEncoder.INSTANCE);
        mappings.register(LanguageInfo.class, LanguageInfoEncoder.INSTANCE);
        mappings.register(ScriptInfo.class, ScriptInfoEncoder.INSTANCE);
        mappings.register(ResultSummary.class, ResultSummaryEncoder.INSTANCE);
        mappings.register(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        mappings.register(ModelOptions.class, ModelOptionsEncoder.INSTANCE);
        mappings.register(ModelSource.class, ModelSourceEncoder.INSTANCE);
        mappings.register(FrameInfo.class, FrameInfoEncoder.INSTANCE);
        mappings.register(BatchInfo.class, BatchInfoEncoder.INSTANCE);
        mappings.register(RotationInfo.class, RotationInfoEncoder.INSTANCE);
        mappings.register(CropInfo.class, CropInfoEncoder.INSTANCE);
        mappings.register(BarcodeStats.class, BarcodeStatsEncoder.INSTANCE);
        mappings.register(FaceStats.class, FaceStatsEncoder.INSTANCE);
        mappings.register(LabelStats.class, LabelStatsEncoder.INSTANCE);
        mappings.register(ObjectStats.class, ObjectStatsEncoder.INSTANCE);
        mappings.register(PoseStats.class, PoseStatsEncoder.INSTANCE);
        mappings.register(SegmentationStats.class, SegmentationStatsEncoder.INSTANCE);
        mappings.register(ImageFormat.class, ImageFormatEncoder.INSTANCE);
        mappings.register(InputSize.class, InputSizeEncoder.INSTANCE);
        mappings.register(DigitalInkStats.class, DigitalInkStatsEncoder.INSTANCE);
        mappings.register(TranslateStats.class, TranslateStatsEncoder.INSTANCE);
        mappings.register(SmartReplyStats.class, SmartReplyStatsEncoder.INSTANCE);
        mappings.register(EntityExtractionStats.class, EntityExtractionStatsEncoder.INSTANCE);
        mappings.register(LanguageIdStats.class, LanguageIdStatsEncoder.INSTANCE);
        mappings.register(DocumentScanStats.class, DocumentScanStatsEncoder.INSTANCE);
        mappings.register(CustomModelStats.class, CustomModelStatsEncoder.INSTANCE);
        mappings.register(AutoMlStats.class, AutoMlStatsEncoder.INSTANCE);
        mappings.register(RemoteConfigInfo.class, RemoteConfigInfoEncoder.INSTANCE);
        mappings.register(CacheInfo.class, CacheInfoEncoder.INSTANCE);
        mappings.register(StorageInfo.class, StorageInfoEncoder.INSTANCE);
        mappings.register(ValidationResult.class, ValidationResultEncoder.INSTANCE);
        mappings.register(DelegateInfo.class, DelegateInfoEncoder.INSTANCE);
        mappings.register(GpuInfo.class, GpuInfoEncoder.INSTANCE);
        mappings.register(NnapiInfo.class, NnapiInfoEncoder.INSTANCE);
        mappings.register(CpuInfo.class, CpuInfoEncoder.INSTANCE);
        mappings.register(ThreadInfo.class, ThreadInfoEncoder.INSTANCE);
        mappings.register(MemoryInfo.class, MemoryInfoEncoder.INSTANCE);
        mappings.register(BatteryInfo.class, BatteryInfoEncoder.INSTANCE);
        mappings.register(NetworkInfo.class, NetworkInfoEncoder.INSTANCE);
        mappings.register(LocaleInfo.class, LocaleInfoEncoder.INSTANCE);
        mappings.register(PlatformInfo.class, PlatformInfoEncoder.INSTANCE);
        mappings.register(BuildInfo.class, BuildInfoEncoder.INSTANCE);
        mappings.register(LibraryInfo.class, LibraryInfoEncoder.INSTANCE);
        mappings.register(ClientInfo.class, ClientInfoEncoder.INSTANCE);
        mappings.register(ServerInfo.class, ServerInfoEncoder.INSTANCE);
        mappings.register(RequestInfo.class, RequestInfoEncoder.INSTANCE);
        mappings.register(ResponseInfo.class, ResponseInfoEncoder.INSTANCE);
        mappings.register(RetryInfo.class, RetryInfoEncoder.INSTANCE);
        mappings.register(LatencyInfo.class, LatencyInfoEncoder.INSTANCE);
        mappings.register(ThroughputInfo.class, ThroughputInfoEncoder.INSTANCE);
        mappings.register(QueueInfo.class, QueueInfoEncoder.INSTANCE);
        mappings.register(WarmupInfo.class, WarmupInfoEncoder.INSTANCE);
        mappings.register(ShutdownInfo.class, ShutdownInfoEncoder.INSTANCE);
        mappings.register(StartupInfo.class, StartupInfoEncoder.INSTANCE);
        mappings.register(ResumeInfo.class, ResumeInfoEncoder.INSTANCE);
        mappings.register(PauseInfo.class, PauseInfoEncoder.INSTANCE);
        mappings.register(ErrorCount.class, ErrorCountEncoder.INSTANCE);
        mappings.register(SuccessCount.class, SuccessCountEncoder.INSTANCE);
        mappings.register(ImageCount.class, ImageCountEncoder.INSTANCE);
        mappings.register(FrameCount.class, FrameCountEncoder.INSTANCE);
        mappings.register(CallCount.class, CallCountEncoder.INSTANCE);
        mappings.register(DropCount.class, DropCountEncoder.INSTANCE);
        mappings.register(TimeoutCount.class, TimeoutCountEncoder.INSTANCE);
        mappings.register(ByteCount.class, ByteCountEncoder.INSTANCE);
        mappings.register(RetryCount.class, RetryCountEncoder.INSTANCE);
        mappings.register(SkipCount.class, SkipCountEncoder.INSTANCE);
        mappings.register(CancelCount.class, CancelCountEncoder.INSTANCE);
        mappings.register(ScannerOptions.class, ScannerOptionsEncoder.INSTANCE);
        mappings.register(CameraInfo.class, CameraInfoEncoder.INSTANCE);
        mappings.register(LensInfo.class, LensInfoEncoder.INSTANCE);
        mappings.register(FocusInfo.class, FocusInfoEncoder.INSTANCE);
        mappings.register(ExposureInfo.class, ExposureInfoEncoder.INSTANCE);
        mappings.register(ZoomInfo.class, ZoomInfoEncoder.INSTANCE);
        mappings.register(FlashInfo.class, FlashInfoEncoder.INSTANCE);
        mappings.register(PreviewInfo.class, PreviewInfoEncoder.INSTANCE);
        mappings.register(CaptureInfo.class, CaptureInfoEncoder.INSTANCE);
        mappings.register(UiEvent.class, UiEventEncoder.INSTANCE);
        mappings.register(UserAction.class, UserActionEncoder.INSTANCE);
        mappings.register(ScreenInfo.class, ScreenInfoEncoder.INSTANCE);
        mappings.register(SettingsInfo.class, SettingsInfoEncoder.INSTANCE);
        mappings.register(ConsentInfo.class, ConsentInfoEncoder.INSTANCE);
        mappings.register(PrivacyInfo.class, PrivacyInfoEncoder.INSTANCE);
        mappings.register(AccountInfo.class, AccountInfoEncoder.INSTANCE);
        mappings.register(InstallInfo.class, InstallInfoEncoder.INSTANCE);
        mappings.register(UpdateInfo.class, UpdateInfoEncoder.INSTANCE);
        mappings.register(DependencyInfo.class, DependencyInfoEncoder.INSTANCE);
        mappings.register(ModuleInfo.class, ModuleInfoEncoder.INSTANCE);
        mappings.register(ModuleRequest.class, ModuleRequestEncoder.INSTANCE);
        mappings.register(ModuleResponse.class, ModuleResponseEncoder.INSTANCE);
        mappings.register(ModuleStatus.class, ModuleStatusEncoder.INSTANCE);
        mappings.register(FeatureInfo.class, FeatureInfoEncoder.INSTANCE);
        mappings.register(FeatureFlag.class, FeatureFlagEncoder.INSTANCE);
        mappings.register(ExperimentInfo.class, ExperimentInfoEncoder.INSTANCE);
        mappings.register(QuotaInfo.class, QuotaInfoEncoder.INSTANCE);
        mappings.register(UsageInfo.class, UsageInfoEncoder.INSTANCE);
        mappings.register(BillingInfo.class, BillingInfoEncoder.INSTANCE);
        mappings.register(EventTime.class, EventTimeEncoder.INSTANCE);
        mappings.register(ThresholdInfo.class, ThresholdInfoEncoder.INSTANCE);
        mappings.register(ConfidenceInfo.class, ConfidenceInfoEncoder.INSTANCE);
        mappings.register(ScoreInfo.class, ScoreInfoEncoder.INSTANCE);
        mappings.register(RegionInfo.class, RegionInfoEncoder.INSTANCE);
        mappings.register(BoundingInfo.class, BoundingInfoEncoder.INSTANCE);
        mappings.register(PointInfo.class, PointInfoEncoder.INSTANCE);
        mappings.register(LineInfo.class, LineInfoEncoder.INSTANCE);
        mappings.register(WordInfo.class, WordInfoEncoder.INSTANCE);
        mappings.register(SymbolInfo.class, SymbolInfoEncoder.INSTANCE);
        mappings.register(ParagraphInfo.class, ParagraphInfoEncoder.INSTANCE);
        mappings.register(PageInfo.class, PageInfoEncoder.INSTANCE);
        mappings.register(DocumentInfo.class, DocumentInfoEncoder.INSTANCE);
        mappings.register(TableInfo.class, TableInfoEncoder.INSTANCE);
        mappings.register(CellInfo.class, CellInfoEncoder.INSTANCE);
        mappings.register(TrackingInfo.class, TrackingInfoEncoder.INSTANCE);
        mappings.register(TrackerState.class, TrackerStateEncoder.INSTANCE);
        mappings.register(MotionInfo.class, MotionInfoEncoder.INSTANCE);
        mappings.register(StabilityInfo.class, StabilityInfoEncoder.INSTANCE);
        mappings.register(QualityInfo.class, QualityInfoEncoder.INSTANCE);
        mappings.register(BlurInfo.class, BlurInfoEncoder.INSTANCE);
        mappings.register(BrightnessInfo.class, BrightnessInfoEncoder.INSTANCE);
        mappings.register(ContrastInfo.class, ContrastInfoEncoder.INSTANCE);
        mappings.register(ColorInfo.class, ColorInfoEncoder.INSTANCE);
        mappings.register(ResolutionInfo.class, ResolutionInfoEncoder.INSTANCE);
        mappings.register(OrientationInfo.class, OrientationInfoEncoder.INSTANCE);
        mappings.register(MirrorInfo.class, MirrorInfoEncoder.INSTANCE);
        mappings.register(CompressionInfo.class, CompressionInfoEncoder.INSTANCE);
        mappings.register(EncodingInfo.class, EncodingInfoEncoder.INSTANCE);
        mappings.register(DecodingInfo.class, DecodingInfoEncoder.INSTANCE);
        mappings.register(SamplingInfo.class, SamplingInfoEncoder.INSTANCE);
        // Nothing is returned or checked after the last pair. The registry is only written to, and
        // a second call to registerMappings repeats every register call.
        mappings.register(AggregateInfo.class, AggregateInfoEncoder.INSTANCE);
    }

    /**
     * Returns the same no-op logger for every name, including null.
     */
    @Override
    public Logger2 getDefaultSettings(String s) {
        // The shared NopLogger.INSTANCE is returned without looking at s or type, so no logger
        // object is created per call.
        return NopLogger.INSTANCE;
    }

    /**
     * A null argument gives false, because instanceof never matches null.
     */
    public boolean isTagged(CharSequence s) {
        // Only the runtime class is tested: a plain String with the same characters gives false,
        // while any TaggedSequence gives true whatever its content.
        return s instanceof TaggedSequence;
    }

    /**
     * Every node this strategy creates is a ReferenceSegment. insert, replaceChild and rebalance
     * rely on that when they cast.
     */
    @Override
    public MapSegment newNode(com.google.common.collect.i1 arg, int arg2) {
        // Nothing from this strategy, type included, reaches the segment; both arguments go to the
        // ReferenceSegment constructor unchanged.
        return new ReferenceSegment(arg, arg2);
    }

    /**
     * The input must match the branch for type, or the cast throws ClassCastException.
     */
    @Override
    public Object transform(Object input) {
        // Only 14 has its own case; every other value falls through to default.
        switch (type) {
            case 14:
                RectListSource track = (RectListSource) input;
                // The whole source is wrapped in one holder. Unlike the default branch, no field
                // of the input is read here.
                return new RectListHolder(track);
            // Converts one RecognizedElement. Missing text and language are replaced, so the
            // TextElement never receives null or empty strings for them.
            default:
                // The cast comes before any field is read, so input of the wrong class fails
                // before any geometry work.
                RecognizedElement feature = (RecognizedElement) input;

                ElementGeometry geometry = feature.geometry;
                String locale = feature.language;
                // This same list object is later passed to TextElement, so the element's points
                // are exactly the corners the box is computed from.
                List groupedCoordinates = PointGeometry.rotatedCorners(geometry);
                String labelText = feature.text;
                if (TextChecks.isNullOrEmpty(labelText)) {
                    // Only text and locale get this check; geometry, confidence and the corner
                    // list pass through as they are.
                    labelText = "";
                }
                // The box is computed from the rotated corners, so it encloses the rotated shape
                // rather than the unrotated geometry.
                Rect boundingBox = PointGeometry.boundingRect(groupedCoordinates);
                // "und" is the BCP 47 tag for an undetermined language.
                if (TextChecks.isNullOrEmpty(locale)) {
                    locale = "und";
                }
                // Confidence goes to TextElement unchanged, as its fifth argument.
                float pixelRatio = feature.confidence;
                float symbolZ = feature.geometry.z;
                SymbolList placement = SymbolLists.EMPTY;
                // Every element from this branch gets the shared ElementList.EMPTY as its last
                // argument, so none of them carries a child list of its own.
                ElementList anchor = ElementList.EMPTY;
                // The arguments are text, box, corners, locale, confidence and list, in that
                // order. Swapping two of the same type, such as the two strings, would still
                // compile but put the values in the wrong places.
                return new TextElement(labelText, boundingBox, groupedCoordinates, locale, pixelRatio, anchor);
        }
    }

    /**
     * Swaps in a new weak value reference tied to this segment's value queue, and leaves the entry
     * itself in place.
     */
    @Override
    public void insert(MapSegment node, LinkRef ref, Object value) {
        // Both casts assume node and ref were made by this strategy through newNode and
        // replaceChild; any other MapSegment or LinkRef throws ClassCastException.
        ReferenceSegment segment = (ReferenceSegment) node;
        WeakEntry oldRef = (WeakEntry) ref;
        // The old reference is kept in a local so it can still be cleared once the field no longer
        // points at it.
        ValueRef frozenRef = oldRef.valueRef;
        // oldRef is given to the new reference as its owner, and the reference is tied to this
        // segment's own value queue.
        oldRef.valueRef = new WeakValueRef(segment.valueQueue, value, oldRef);
        // The old reference is cleared only after the entry points at its replacement, so the
        // entry never holds a cleared value in between.
        frozenRef.clear();
    }

    /**
     * The first lookup wins. If getVersion returns nonzero, second holds that value, third is 1
     * and first is never set. Otherwise, if getLocalVersion returns nonzero, first holds it and
     * third is -1.
     */
    @Override
    public IntTriple resolveIdentifier(Context context, String name, VersionLookup delegate) {
        // A new triple on every call keeps results for different names from sharing state. Its
        // fields start at whatever IntTriple's constructor sets.
        IntTriple identifier = new IntTriple();
        // getVersion is asked first, with true as its last argument, and getLocalVersion runs only
        // when that gives 0. For example, getVersion 0 and getLocalVersion 5 give first 5 and
        // third -1. getVersion 3 gives second 3 and third 1, and getLocalVersion is never called.
        if ((identifier.second = delegate.getVersion(context, name, true)) != 0) {
            identifier.third = 1;
        } else if ((identifier.first = delegate.getLocalVersion(context, name)) != 0) {
            identifier.third = -1;
        }
        // If both lookups return 0, the triple comes back exactly as it was constructed.
        return identifier;
    }

    /**
     * Returns null in three cases: access to the system loader is refused, that loader is null, or
     * the Finalizer class is not visible to it. Callers must handle null.
     */
    @Override
    public Class loadFinalizerClass() {
        Class finalizer = null;
        // loader is assigned only inside the try. The catch returns, so loader is always set when
        // the code below runs.
        ClassLoader loader;
        // getSystemClassLoader can throw SecurityException. That case is logged and treated as if
        // no class were available.
        try {
            // Only SecurityException is caught here; any other exception from this call reaches
            // the caller.
            loader = ClassLoader.getSystemClassLoader();
        } catch (SecurityException e) {
            // The refusal is logged at info level, through the logger of Guava's
            // FinalizableReferenceQueue.
            FinalizableReferenceQueue.logger.info("Not allowed to access system class loader.");
            return null;
        }
        // A null system loader skips the lookup, and the method returns null.
        if (loader != null) {
            try {
                // The lookup uses the fully qualified name as a string, so if the Finalizer class
                // is renamed or relocated, the lookup fails and null comes back.
                finalizer = loader.loadClass("com.google.common.base.internal.Finalizer");
            } catch (ClassNotFoundException e) {
                // Not available from the system class loader; null is returned.
            }
        }
        return finalizer;
    }

    /**
     * Every node gets the WEAK header.
     */
    @Override
    public HeaderRef createHeader() {
        // The same WEAK constant is returned on every call, whatever type is.
        return HeaderRef.WEAK;
    }

    /**
     * Accepts every key, including null and empty strings.
     */
    @Override
    public boolean isValidKey(String key) {
        // No key is rejected, so a caller that relies on this check never skips a key.
        return true;
    }

    /**
     * Builds the entry for key in front of ref. The key is registered on the segment's key queue,
     * so the entry can be found after the key is collected.
     */
    @Override
    public LinkRef replaceChild(MapSegment node, Object key, int index, LinkRef ref) {
        // This follows the same casting rule as insert: node must be a ReferenceSegment and ref a
        // WeakEntry or null. A null ref passes the cast and is handled below.
        ReferenceSegment segment = (ReferenceSegment) node;
        WeakEntry sibling = (WeakEntry) ref;
        // With no following entry, this becomes a plain WeakEntry that ends the chain.
        if (sibling == null) {
            return new WeakEntry(index, key, segment.keyQueue);
        }
        // index goes into the hash slot that rebalance later reads back from oldRef.hash.
        return new LinkedWeakEntry(segment.keyQueue, key, index, sibling);
    }

    /**
     * Wraps the Executor that the container holds under the BlockingWork qualifier.
     */
    @Override
    public Object provideExecutor(AuthProvider container) {
        QualifiedKey key = new QualifiedKey(BlockingWork.class, Executor.class);
        Object executor = container.get(key);
        // If the container has no such Executor, this throws NullPointerException instead of
        // returning a holder around null.
        Objects.requireNonNull(executor);
        // The stored value must be an Executor; anything else under this key fails this cast with
        // ClassCastException.
        return new ExecutorHolder((Executor) executor);
    }

    /**
     * Copies one entry onto a new chain in front of next. Returning null tells the caller to drop
     * the entry.
     */
    @Override
    public LinkRef rebalance(MapSegment node, LinkRef ref, LinkRef next) {
        // These casts follow insert's rule. next may be null; the cast lets null through, and the
        // choice below handles it.
        ReferenceSegment segment = (ReferenceSegment) node;
        WeakEntry oldRef = (WeakEntry) ref;
        WeakEntry sibling = (WeakEntry) next;
        // get() gives the key the weak entry still references, or null once the key has been
        // collected.
        Object key = oldRef.get();
        // The key has been collected, so the entry cannot be looked up again and is not copied.
        if (key == null) {
            return null;
        }
        int threshold = MapSegment.CLEANUP_THRESHOLD;
        // The value has been collected, so the copy is skipped as well.
        if (oldRef.valueRef.get() == null) {
            // Both checks run before any new entry is built, so a dropped entry costs no
            // allocation.
            return null;
        }
        int hash = oldRef.hash;
        // As in replaceChild, a missing next ends the chain with a plain WeakEntry; otherwise a
        // LinkedWeakEntry is placed in front of next.
        WeakEntry newRef = sibling == null ? new WeakEntry(hash, key, segment.keyQueue) : new LinkedWeakEntry(segment.keyQueue, key, hash, sibling);
        // The value reference is copied for the new entry, not shared, so it stays bound to the
        // entry that now owns it.
        newRef.valueRef = oldRef.valueRef.copyFor(segment.valueQueue, newRef);
        // The original entry is not changed here; the caller decides what happens to it once the
        // copy is returned.
        return newRef;
    }

    /**
     * Accepts every argument, including null.
     */
    @Override
    public boolean test(Object arg) {
        // Accepts everything, as isValidKey does, without reading type.
        return true;
    }
}
