/*
 * Maps values in a BLE device connection flow, with the kind field choosing one conversion per
 * instance. Kinds 0, 3 and 5 build state objects from a PageSource or a DeviceStateEvent, and kind
 * 1 starts service discovery on an RxBleConnection. Kind 4 expands a DeviceConnectionState into an
 * Observable of snapshots and temperature notifications, and flattens the notifications with a
 * kind 6 instance.
 */
package unnamed;

import io.nrbtech.rxandroidble.RxBleConnection;

public final class BleConnectionFunction implements Function2 {
   /**
    * Fixed at construction. Values 0 to 6 pick a case, and any other value falls to the
    * ItemSelection case.
    */
   public final int kind;

   public BleConnectionFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object input) {
      switch (this.kind) {
         case 0: {
            PageSource it = (PageSource)input;
            return new DeviceStateEvent(it, null);
         }
         case 1:
            return ((RxBleConnection)input).discoverServices();
         case 2: {
            Throwable it = (Throwable)input;
            // The error is dropped and replaced by an empty array, so the stream goes on with a
            // value instead of failing.
            return new byte[0];
         }
         case 3: {
            DeviceStateEvent stateEvent = (DeviceStateEvent)input;
            // connected is the inverse of isDisconnected on the event.
            return new DeviceConnectionState(stateEvent.deviceState, !stateEvent.isDisconnected());
         }
         case 4: {
            DeviceConnectionState connectionState = (DeviceConnectionState)input;
            // The snapshot of the current state is emitted first whether or not the device is
            // connected.
            Observable result = Observable.just(new DeviceSnapshot(connectionState.deviceState));
            if (connectionState.connected) {
               TemperatureMonitor monitor = connectionState.deviceState.temperatureMonitor;
               Observable notifications = monitor.notificationObservable;
               // The notification stream is cached on the monitor, so only the first call for a
               // monitor sets up the notification. With no connection, the error Observable stays
               // local and is not cached, so a later call tries again.
               if (notifications == null) {
                  RxBleConnection connection = monitor.connectionHolder.connection;
                  if (connection == null) {
                     notifications = Observable.error(new DeviceNotConnectedException());
                  } else {
                     // Shared, replayed notification stream, created once per monitor
                     ReplayedObservable replayed = connection.setupNotification(monitor.characteristic)
                           .onErrorReturn(new TemperatureMonitorFunction(monitor, 0))
                           .map(new TemperatureMonitorFunction(monitor, 1))
                           .doOnTerminate(new TemperatureMonitorAction(monitor, 1))
                           .replay(1);
                     notifications = monitor.notificationObservable = new WindowObservable(replayed);
                  }
               }

               // ConnectionStateFunction kind 1 turns errors from the notification stream into a
               // value, so the combined stream does not end in an error.
               result = result.concatWith(notifications
                  .flatMap(new BleConnectionFunction(6))
                  .map(new ConnectionStateFunction(connectionState, 0))
                  .onErrorReturn(new ConnectionStateFunction(connectionState, 1)));
            }

            return result;
         }
         case 5: {
            PageSource it = (PageSource)input;
            return new DeviceConnectionState(it, true);
         }
         case 6:
            return (Observable)input;
         default: {
            DeviceSnapshot it = (DeviceSnapshot)input;
            return new ItemSelection(it);
         }
      }
   }
}
