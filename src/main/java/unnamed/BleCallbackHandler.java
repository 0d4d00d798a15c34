/*
 * Handles steps of a BLE connection flow by writing their results onto a shared PageSource owner,
 * with behaviour chosen by the kind fixed at construction. As a one-argument consumer it either
 * stores the established RxBleConnection, marks the owner Ready and publishes that state, or walks
 * the discovered GATT characteristics. As a three-argument function it either reads a model name
 * and two version strings, or decodes feature bit fields into the owner's feature sets and
 * settings cache. Both function branches return the owner, so the chain can continue with it.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import io.nrbtech.rxandroidble.RxBleConnection;
import io.nrbtech.rxandroidble.RxBleDeviceServices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public final class BleCallbackHandler implements Function3, Consumer2 {
    public final int kind;
    public final PageSource owner;

    public BleCallbackHandler(PageSource owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 1:
                PageSource pageSource = this.owner;
                RxBleDeviceServices rxBleDeviceServices = (RxBleDeviceServices) obj;
                Iterator<BluetoothGattService> it = rxBleDeviceServices.getBluetoothGattServices().iterator();
                while (it.hasNext()) {
                    for (BluetoothGattCharacteristic characteristic : it.next().getCharacteristics()) {
                        UUID uuid = characteristic.getUuid();
                        if (uuid.equals(StatusCharacteristic.ChargingState.getUuid())) {
                            continue;
                        }
                        uuid.equals(ModeCharacteristic.DeviceMode.getUuid());
                    }
                }
                return;
            case 2:
                PageSource pageSource2 = this.owner;
                // The state is stored on the owner before onNext, so subscribers that read
                // connectionState already see Ready.
                ConnectionState ready = pageSource2.connectionState = ConnectionState.Ready;
                pageSource2.stateSubject.onNext(ready);
                return;
            default:
                PageSource pageSource3 = this.owner;
                // Every kind other than 1 and 2 reaches this branch and stores the connection.
                pageSource3.connection = (RxBleConnection) obj;
                return;
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        // All three arguments arrive as raw byte arrays; what they hold depends on kind.
        byte[] modelBytes = (byte[]) obj;
        byte[] secondBytes = (byte[]) obj2;
        byte[] thirdBytes = (byte[]) obj3;
        switch (this.kind) {
            case 0:
                PageSource pageSource = this.owner;
                // The bytes are decoded with the platform default charset.
                String modelName = new String(modelBytes);
                ModelType modelType = ModelType.modelForModelName(modelName);
                // An unrecognised model name returns null here and leaves the current modelType
                // unchanged.
                if (modelType != null && modelType != pageSource.modelType) {
                    pageSource.modelType = modelType;
                }
                // Every 'F' character is removed, not only a leading one; for example "F1.2"
                // becomes "1.2".
                String firmware = new String(secondBytes).replace("F", "");
                VersionStrings.parse(firmware);
                String hardware = new String(thirdBytes).replace("H", "");
                VersionStrings.parse(hardware);
                return pageSource;
            default:
                PageSource pageSource2 = this.owner;
                HashSet<SheetKey> hashSet = pageSource2.supportedFeatures;
                pageSource2.features = ModeFeatures.parseAll(modelBytes);
                // If the first array cannot be parsed, the current model's fallback mode features
                // are used.
                if (pageSource2.features == null) {
                    pageSource2.features = pageSource2.modelType.fallbackModeFeatures();
                }
                // An empty second array enables the model's default features instead of decoding a
                // bit field.
                pageSource2.enabledFeatures.addAll(secondBytes.length == 0 ? ModelType.defaultFeatures(pageSource2.modelType) : SheetKey.fromBitField(secondBytes));
                // Supported features are extended and the cache rebuilt only when the third array
                // has bytes. The set keeps any features it already held.
                if (thirdBytes.length > 0) {
                    hashSet.addAll(SheetKey.fromBitField(thirdBytes));
                    // Each supported key maps to the short value 0. The same map instance goes
                    // into all three cache slots, so a change through one slot shows in the other
                    // two.
                    HashMap map = new HashMap();
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        map.put((SheetKey) it.next(), (short) 0);
                    }
                    SettingsCache settingsCache = pageSource2.cache;
                    settingsCache.primary = map;
                    settingsCache.tertiary = map;
                    settingsCache.secondary = map;
                }
                return pageSource2;
        }
    }
}
