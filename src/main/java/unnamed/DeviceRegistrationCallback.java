/*
 * Registration listener that passes a device state's value to the result sink when the state is
 * unregistered, registered or register error, and returns true for those states; errors are never
 * handled.
 */
package unnamed;

public final class DeviceRegistrationCallback implements RegistrationListener {
   public final ResultSink listener;

   public DeviceRegistrationCallback(ResultSink listener) {
      this.listener = listener;
   }

   @Override
   public final boolean handleError(Exception error) {
      return false;
   }

   @Override
   public final boolean onDeviceState(DeviceState deviceState) {
      PushRegistrationState state = deviceState.state;
      if (state == PushRegistrationState.UNREGISTERED || state == PushRegistrationState.REGISTERED
            || state == PushRegistrationState.REGISTER_ERROR) {
         this.listener.accept(deviceState.value);
         return true;
      }
      // Other states deliver nothing and return false.
      return false;
   }
}
