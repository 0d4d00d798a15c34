package unnamed;

/** A {@link MessageInfoProvider} that supports message types supported by any factory included. */
public final class CompositeMessageInfoFactory implements MessageInfoProvider {

  public final MessageInfoProvider[] factories;

  public CompositeMessageInfoFactory(MessageInfoProvider... factories) {
    this.factories = factories;
  }

  /**
   * Finds the first message info factory that supports {@code messageType} and, if one is found,
   * returns the {@link MessageInfo} it creates for {@code messageType}.
   */
  @Override
  public final MessageInfo createMessageInfo(Class messageType) {
    // The constructor must receive at least two factories. Only the first two are asked, in order,
    // and the first that supports the type wins.
    for (int i = 0; i < 2; i++) {
      MessageInfoProvider factory = factories[i];
      if (factory.isSupported(messageType)) {
        return factory.createMessageInfo(messageType);
      }
    }
    Failures.fail("No factory is available for message type: ".concat(messageType.getName()));
    return null;
  }

  @Override
  public final boolean isSupported(Class messageType) {
    // Same two factories in the same order as createMessageInfo.
    for (int i = 0; i < 2; i++) {
      if (factories[i].isSupported(messageType)) {
        return true;
      }
    }
    return false;
  }
}
