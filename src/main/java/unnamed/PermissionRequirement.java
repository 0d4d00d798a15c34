/*
 * Lists the Bluetooth and location conditions that can be required.
 */
package unnamed;

public enum PermissionRequirement {
    BluetoothEnable,
    LocationPermissions,
    LocationServices,
    BluetoothScanning,
    BluetoothConnection,
    BluetoothScanningAndConnection,
}
