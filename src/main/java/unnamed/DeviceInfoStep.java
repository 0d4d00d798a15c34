/*
 * Steps in a BLE device setup chain, chosen by kind. Kind 0 turns an error into a DeviceResult.
 * Kind 2 reads three device info characteristics and zips them, and kind 3 does the same for three
 * mode characteristics. The default kind writes a connection control byte and then uses a kind 1
 * step to emit the peripheral.
 */
package unnamed;

import io.nrbtech.rxandroidble.RxBleDeviceServices;

public final class DeviceInfoStep implements Function {
    public final PageSource peripheral;
    public final int kind;


    public DeviceInfoStep(final PageSource peripheral, final int kind) {
        this.kind = kind;
        this.peripheral = peripheral;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0: {
                // Wraps the error as a result tied to this peripheral instead of letting it
                // propagate.
                Throwable throwable = (Throwable) o;
                return new DeviceResult(peripheral, new DeviceError(throwable));
            }
            case 1: {
                byte[] bytes = (byte[]) o;
                // getClass throws NullPointerException if peripheral is null; the written bytes
                // are ignored and the peripheral itself is emitted.
                peripheral.getClass();
                return Observable.just((Object) peripheral);
            }
            case 2: {
                RxBleDeviceServices services = (RxBleDeviceServices) o;

                // No read has a fallback here, so a failure of any of the three fails the zipped
                // Single.
                return Single.zip(peripheral.connection.readCharacteristic(DeviceInfoCharacteristic.ModelNumber.getUuid()), peripheral.connection.readCharacteristic(DeviceInfoCharacteristic.FirmwareRevisionString.getUuid()), peripheral.connection.readCharacteristic(DeviceInfoCharacteristic.HardwareRevisionString.getUuid()), new DeviceInfoCombiner(peripheral, 0));
            }
            case 3: {

                PageSource target = (PageSource) o;
                peripheral.getClass();

                // Each read falls back through onErrorReturn, so one failed characteristic does
                // not fail the zip.
                Single modelCharacteristic = peripheral.connection.readCharacteristic(ModeCharacteristic.ModeFeatures.getUuid()).onErrorReturn(new BleConnectionFunction(2));
                Single digitalPorts = peripheral.connection.readCharacteristic(ModeCharacteristic.DigitalPortsAvailable.getUuid()).onErrorReturn(new BleConnectionFunction(2));
                Single modeCharacteristic = peripheral.connection.readCharacteristic(ModeCharacteristic.AnalogPortsAvailable.getUuid()).onErrorReturn(new BleConnectionFunction(2));

                return Single.zip(modelCharacteristic, digitalPorts, modeCharacteristic, new DeviceInfoCombiner(peripheral, 3));

            }
            default: {

                PageSource peripheral2 = (PageSource) o;

                // Writes the single byte 1, then emits the peripheral through a kind 1 step.
                // onErrorReturnItem emits the peripheral even when the write fails.
                return this.peripheral.connection.writeCharacteristic(ControlCharacteristic.ConnectionControl.getUuid(), new byte[]{1}).flatMapObservable(new DeviceInfoStep(this.peripheral, 1)).onErrorReturnItem((Object) this.peripheral);
            }

        }

    }
}
