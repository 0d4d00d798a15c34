/*
 * Singleton encoder whose class initialiser registers three component builders for ComponentType,
 * with options numbered 1, 2 and 3 and the default creation policy. encode never returns normally:
 * a null value throws NullPointerException through throw null, and any other value throws
 * ClassCastException.
 */
package unnamed;

public final class ProtoConfig
  implements Encoder
{
  public static final ProtoConfig INSTANCE = new ProtoConfig();
  
  
  static {
    
    // Runs once, at class initialisation and after INSTANCE exists, because static initialisers
    // run in textual order.
    ComponentBuilder localComponentBuilder1 = ComponentBuilder
            .of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT));
    ComponentRegistry.register(localComponentBuilder1);
    
    ComponentBuilder localComponentBuilder2 = 
      ComponentBuilder.of(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT));
    ComponentRegistry.register(localComponentBuilder2);
    
    ComponentBuilder localComponentBuilder3 = 
    ComponentBuilder.of(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT));
  ComponentRegistry.register(localComponentBuilder3);
  }
  
  @Override
  public final void encode(Object n, Object protowriter)
  {
    if (n == null) {
      EncodeWriter writer = (EncodeWriter)protowriter;
      throw null;
    }
    throw new ClassCastException();
  }
}
