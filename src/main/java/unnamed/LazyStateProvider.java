package unnamed;

/**
 * Initializer whose kind selects the work. Kind 0 enables the owner's back callback only when back
 * handling is on and more than one entry exists (one entry disables it), and returns Unit. Any
 * other kind builds a NavGraphProvider from the owner's host and state registry.
 */
public final class LazyStateProvider implements Initializer {
   public final int kind;
   public final NavControllerBuilder owner;

   public LazyStateProvider(NavControllerBuilder owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         BackCallback callback = this.owner.backCallback;
         boolean enabled = this.owner.backEnabled && this.owner.getEntryCount() > 1;
         callback.setEnabled(enabled);
         return Unit.INSTANCE;
      default:
         return new NavGraphProvider(this.owner.host, this.owner.state.registry);
      }
   }
}
