/*
 * Supplies a stream of BLE page sources whose kind depends on mode. Mode 0 builds one replayed
 * stream and caches it on the shared ScanState. That stream starts with the peripherals already
 * connected, then emits whatever is pushed through the connection subject, merged with scan
 * results mapped by ScanResultMapper. Errors fall back to ErrorFallback. Every other mode
 * delegates to CommandHistory.createSource. A background BleWriteTask is started with the same
 * list that the dispose action receives.
 */
package unnamed;

import android.app.Activity;

import io.nrbtech.rxandroidble.RxBleClient;
import io.nrbtech.rxandroidble.RxBleDevice;
import io.nrbtech.rxandroidble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class BleScanSupplier implements ValueProvider {
    public final int mode;
    public final CommandHistory history;
    public final ScanState state;
    public final Activity activity;
    public final ScanResultMapper filter;

    public BleScanSupplier(CommandHistory commandHistory, ScanState scanState, Activity activity, ScanResultMapper scanResultMapper, int mode) {
        this.mode = mode;
        this.history = commandHistory;
        this.state = scanState;
        this.activity = activity;
        this.filter = scanResultMapper;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        ScanResultMapper filter = this.filter;
        Activity activity = this.activity;
        ScanState state = this.state;
        CommandHistory history = this.history;
        switch (mode) {
            case 0:
                RxBleClient client = state.client;
                DeviceObservable scanObservable = state.scanObservable;
                // The stream is built only while the state holds none, so the connected-peripheral
                // snapshot is taken once and later calls reuse the cached stream.
                if (scanObservable == null) {
                    // A new subject is set before building, because the stream below is started
                    // from it.
                    state.connectionSubject = new ConnectionSubject();
                    ScanSettings settings = new ScanSettings.Builder().build();

                    Set<RxBleDevice> connected = client.getConnectedPeripherals();
                    // The set drops duplicate page sources, and devices that fromDevice maps to
                    // null are skipped.
                    HashSet<Object> pageSources = new HashSet<>();
                    for (RxBleDevice device : connected) {
                        PageSource item = PageSource.fromDevice(device, new DeviceCallback(state, 1));
                        if (item != null) pageSources.add(item);
                    }

                    ArrayList disconnectable = new ArrayList<>();

                    // replay() lets subscribers share one scan, and late subscribers also receive
                    // the earlier items; on dispose, DisposeAction gets the shared list.
                    ReplayObservable observable = state.connectionSubject.startWithIterable(pageSources)
                            .mergeWith(client.scanBleDevices(settings).flatMapMaybe(new ScanResultMapper(state, 0)))
                            .doOnDispose(new DisposeAction(0, disconnectable, state)).replay();
                    observable.getClass();

                    state.scanObservable = new ConnectableWrapper(observable);

                    // The thread and the dispose action share the disconnectable list.
                    new Thread(new BleWriteTask(2, state, disconnectable)).start();

                    scanObservable = state.scanObservable;
                }
                // The cached stream is wrapped anew on each call so that any error resumes with
                // the fallback built from history, activity, filter and state.
                return scanObservable.onErrorResumeNext(new ErrorFallback(history, activity, filter, state));
            default:
                return history.createSource(state, activity, filter);
        }
    }
}
