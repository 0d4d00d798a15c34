/*
 * Supplies message info by type code. Code 0 accepts only LiteMessage subclasses and gets the info
 * from the class's default instance. Any other code supports no type and throws if asked, so
 * callers that check isSupported first never reach that throw.
 */
package unnamed;

public final class MessageInfoFactory implements MessageInfoProvider {
    /**
     * The shared code-0 factory for LiteMessage types.
     */
    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory(0);
    public final int type;

    public MessageInfoFactory(int i) {
        this.type = i;
    }

    @Override
    public final MessageInfo createMessageInfo(Class cls) {
        switch (this.type) {
            case 0:
                // A class outside LiteMessage is rejected with its name in the message before any
                // reflection takes place.
                if (!LiteMessage.class.isAssignableFrom(cls)) {
                    Require.illegalArgument("Unsupported message type: ".concat(cls.getName()));
                    return null;
                }
                try {
                    // The result of invokeMethod(3) on the default instance is cast to
                    // MessageInfo; any failure is passed to LineTransform.reportError with the
                    // class name.
                    return (MessageInfo) LiteMessage.defaultInstance(cls.asSubclass(LiteMessage.class)).invokeMethod(3);
                } catch (Exception e) {
                    LineTransform.reportError("Unable to get message info for ".concat(cls.getName()), e);
                    return null;
                }
            default:
                throw new IllegalStateException("This should never be called.");
        }
    }

    @Override
    public final boolean isSupported(Class messageType) {
        switch (this.type) {
            case 0:
                return LiteMessage.class.isAssignableFrom(messageType);
            default:
                return false;
        }
    }
}
