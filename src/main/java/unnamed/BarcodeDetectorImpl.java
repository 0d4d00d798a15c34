/*
 * Runs barcode detection on image frames through a backend and logs telemetry for every run.
 * prepare initializes the backend and records whether it reports a thick model. compute tracks the
 * frame, runs detection and reports status, latency, formats and value types before returning the
 * results or rethrowing. cancel releases the backend and logs a close event off the calling
 * thread. All three lock the instance, so detection and release never interleave on one detector.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class BarcodeDetectorImpl extends BaseTask {

    public static final BarcodeOptionsPreset defaultOptions = BarcodeOptionsPreset.DEFAULT;
    /**
     * Static, so it is shared by every instance. It stays true until a detection succeeds, cancel
     * sets it back to true, and each aggregated detection event carries its value.
     */
    public static boolean firstScan = true;

    public final FrameTracker dataTracker;
    public final EventLogger eventLogger;
    public final DetectorBackend barcodeDetector;
    public final ScannerOptions detectorOptions;
    public final UsageLogger usageLogger;
    /**
     * Set from the backend's initialize result in prepare. It picks the thick or thin model type
     * in close events and the model code in usage records.
     */
    public boolean isThick;

    public BarcodeDetectorImpl(
            KitContext mlKitContext,
            ScannerOptions detectorOptions,
            DetectorBackend barcodeDetector,
            EventLogger eventLogger) {
        this.dataTracker = new FrameTracker();
        Preconditions3.checkNotNull(mlKitContext, "MlKitContext can not be null");
        this.detectorOptions = detectorOptions;
        this.barcodeDetector = barcodeDetector;
        this.eventLogger = eventLogger;
        Context context = mlKitContext.getApplicationContext();
        this.usageLogger = new UsageLogger(context, 1);
    }

    @Override
    public final void prepare() throws DetectionException {
        synchronized (this) {
            boolean isThick = this.barcodeDetector.initialize();
            this.isThick = isThick;
        }
    }

    @Override
    public final void cancel() {
        synchronized (this) {
            this.barcodeDetector.release();
            // Resets the shared flag so the next successful detection after a close is again
            // reported as a first scan.
            firstScan = true;
            BarcodeEventBuilder barcodeOptionsEvent = new BarcodeEventBuilder();
            ModelType event = this.isThick ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
            EventLogger eventLogger = this.eventLogger;
            barcodeOptionsEvent.modelType = event;
            FieldBundle optionsBundle = new FieldBundle(24, false);
            optionsBundle.second = BarcodeUtils.buildOptions(this.detectorOptions);
            barcodeOptionsEvent.options = new OptionsInfo(optionsBundle);
            DelayedAction action = new DelayedAction(barcodeOptionsEvent, 0, (byte) 0);
            EventType eventType = EventType.ON_DEVICE_BARCODE_CLOSE;
            String sessionId = eventLogger.sessionId();
            // The close event goes to the background executor with the current session id, so
            // cancel does not wait on logging.
            BackgroundExecutor.INSTANCE.execute(new LogTask(eventLogger, action, eventType, sessionId, 3));
        }
    }

    public final void reportResults(DetectionStatus status, long startTime, ImageFrame frame, List<DetectedBarcode> barcodes) {
        ElementBuffer barcodeFormatsArray = new ElementBuffer();
        ElementBuffer barcodeValueTypesArray = new ElementBuffer();

        if (barcodes != null) {
            for (DetectedBarcode barcode : barcodes) {
                int barcodeFormat = barcode.source.getFormat();
                // Formats above 4096 or equal to 0 are folded into -1 before lookup. Any code with
                // no map entry ends up as FORMAT_UNKNOWN; for example, 8192 becomes -1, which maps
                // to FORMAT_UNKNOWN if -1 has no entry.
                if (barcodeFormat > 4096) {
                    barcodeFormat = -1;
                } else if (barcodeFormat == 0) {
                    barcodeFormat = -1;
                }
                FormatCode closure = (FormatCode) BarcodeUtils.barcodeFormats.get(barcodeFormat);
                if (closure == null) {
                    closure = FormatCode.FORMAT_UNKNOWN;
                }
                barcodeFormatsArray.push(closure);

                int barcodeValueType = barcode.source.getValueType();
                ValueTypeCode closureValueType = (ValueTypeCode) BarcodeUtils.barcodeValueTypes.get(barcodeValueType);
                if (closureValueType == null) {
                    closureValueType = ValueTypeCode.TYPE_UNKNOWN;
                }
                barcodeValueTypesArray.push(closureValueType);
            }
        }

        // Latency in milliseconds on the monotonic clock, measured from the startTime that compute
        // takes before tracking the frame.
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;

        DetectEventFactory allocation = new DetectEventFactory(this, elapsedTime, status, barcodeFormatsArray, barcodeValueTypesArray, frame);
        EventLogger logger = this.eventLogger;
        logger.log(allocation, EventType.ON_DEVICE_BARCODE_DETECT);

        FieldBundle optionsEvent = new FieldBundle(21, false);
        optionsEvent.first = status;
        // Reads firstScan before compute clears it, so the first successful detection reports
        // true.
        optionsEvent.second = firstScan;
        optionsEvent.third = BarcodeUtils.buildOptions(this.detectorOptions);
        optionsEvent.fourth = barcodeFormatsArray.build();
        optionsEvent.fifth = barcodeValueTypesArray.build();
        DetectionSummary options = new DetectionSummary(optionsEvent);

        DetectorCallback result = new DetectorCallback(this, 15);
        EventLogger eventLogger2 = this.eventLogger;
        EventType eventCode = EventType.AGGREGATED_ON_DEVICE_BARCODE_DETECTION;

        BackgroundExecutor.INSTANCE.execute(new AggregateLogTask(eventLogger2, eventCode, options, elapsedTime, result, 1));

        long endTime = System.currentTimeMillis();
        // Estimates the wall-clock start by subtracting the monotonic duration from now. For
        // example, an end of 1,000,000 with 120 elapsed gives 999,880.
        long startWallTime = endTime - elapsedTime;

        int modelCode = this.isThick ? 24302 : 24301;

        UsageLogger usageLoggerInstance = this.usageLogger;
        int statusCode = status.code();
        synchronized (usageLoggerInstance) {
            AtomicLong lastReport = usageLoggerInstance.lastReport;
            long currentTime = SystemClock.elapsedRealtime();

            // Submits a usage record only when lastReport is still -1 or more than 1,800,000 ms
            // (30 minutes) have passed since it. Any other call submits nothing.
            if (lastReport.get() == -1L || currentTime - usageLoggerInstance.lastReport.get() > 1800000L) {
                JsonResult jsonResult = usageLoggerInstance.client.submit(new UsageBatch(0,
                        Arrays.asList(new UsageRecord[]{new UsageRecord(modelCode, statusCode, 0, startWallTime, endTime, null, null, 0, -1)})));
                PageMapper clearApp = new PageMapper(usageLoggerInstance, 4, currentTime);
                // The listener, built with currentTime, is attached to the submission result on
                // the default callback executor.
                jsonResult.addListener(CallbackExecutors.DEFAULT, clearApp);
            }
        }
    }

    @Override
    public final Object compute(ImageFrame frame) throws DetectionException {
        synchronized (this) {
            FrameTracker dataTracker = this.dataTracker;
            long startTime = SystemClock.elapsedRealtime();
            dataTracker.track(frame);

            try {
                List<DetectedBarcode> results = this.barcodeDetector.detect(frame);
                reportResults(DetectionStatus.NO_ERROR, startTime, frame, results);
                // Cleared only after a successful detect and its report, so failed runs leave the
                // first-scan flag as it was.
                firstScan = false;
                return results;
            } catch (DetectionException e) {
                // Backend error code 14 is reported as MODEL_NOT_DOWNLOADED and any other code as
                // UNKNOWN_ERROR. Passing null leaves both lists empty, and the exception is
                // rethrown after logging.
                DetectionStatus error = e.errorCode == 14 ? DetectionStatus.MODEL_NOT_DOWNLOADED : DetectionStatus.UNKNOWN_ERROR;
                reportResults(error, startTime, frame, null);
                throw e;
            }
        }
    }

}
