/*
 * Holds one untyped reference to a device's display controller.
 */
package unnamed;

/**
 * Held by the application as deviceHolder on e-ink (Boox) devices: controller is the device's
 * display controller (an EinkController), which the reader asks for a full refresh on a tap.
 */
public final class DeviceHolder {
    public Object controller;
}
