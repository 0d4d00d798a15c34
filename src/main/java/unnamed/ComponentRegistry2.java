/*
 * Builds a type-to-instance map at class load, holding a single initializer, factory 18,
 * registered under the Kotlin class of NavControllerViewModel, and keeps a snapshot of it in
 * registry.
 */
package unnamed;

public abstract class ComponentRegistry2 {
    public static final TypeToInstanceMap registry;

    static {
        TypeToInstanceMap map;

        MultiTypeWrapper typeWrapper = new MultiTypeWrapper(20);
        InstanceFactory factory11 = new InstanceFactory(18);
        typeWrapper.addInitializer(Reflection.getOrCreateKotlinClass(NavControllerViewModel.class), factory11);
        map = typeWrapper.snapshotValues();
        registry = map;
    }

}
