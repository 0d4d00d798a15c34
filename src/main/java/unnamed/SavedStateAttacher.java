/*
 * Attaches a view model's saved-state handle controller to the registry and lifecycle once, then
 * restores state at once or defers the restore to an observer.
 */
package unnamed;

public abstract class SavedStateAttacher {
   public static final void attachSavedState(ProtoBaseClass viewModel, SavedStateRegistryController registry, Lifecycle lifecycle) {
      registry.getClass();
      lifecycle.getClass();
      SavedStateHandleController controller = (SavedStateHandleController) viewModel.getCloseable("androidx.lifecycle.savedstate.vm.tag");
      // Nothing happens when no controller is stored under that tag or it is already attached.
      if (controller != null && !controller.attached) {
         controller.attach(registry, lifecycle);
         LifecycleState state = ((LifecycleRegistry) lifecycle).state;
         // Past INITIALIZED but not yet STARTED, the restore waits for a OneShotObserver;
         // otherwise performRestore runs immediately.
         if (state != LifecycleState.INITIALIZED && !state.isAtLeast(LifecycleState.STARTED)) {
            lifecycle.addObserver(new OneShotObserver(3, lifecycle, registry));
            return;
         }
         registry.performRestore();
      }
   }
}
