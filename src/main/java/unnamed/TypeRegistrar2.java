/*
 * Class initialization creates INSTANCE and then registers ComponentType in ComponentRegistry,
 * using a ComponentBuilder made from 1 and CreationPolicy.DEFAULT. The entry therefore exists once
 * this class is first loaded.
 */
package unnamed;

public final class TypeRegistrar2 implements Builder {
    public static final TypeRegistrar2 INSTANCE = new TypeRegistrar2();

    static {
        Class<ComponentType> componentClass = ComponentType.class;
        CreationPolicy policy = CreationPolicy.DEFAULT;
        ComponentRegistry.register(ComponentEntries.entryOf(componentClass, new ComponentBuilder(1, policy)));
    }

    @Override
    public final void register(Object value, Object registry) {
        if (value == null) {
            DrawableRegistry drawableRegistry = (DrawableRegistry) registry;
            throw null;
        }
        throw new ClassCastException();
    }
}
