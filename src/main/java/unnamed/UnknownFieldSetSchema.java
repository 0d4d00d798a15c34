/*
 * A MessageSchema that handles a GeneratedMessage only through its UnknownFieldSet. Equality,
 * hashing, size and merging all read or combine that set, and newInstance creates the message from
 * the stored default instance. The computed size is memoized on the set itself.
 */
package unnamed;

public final class UnknownFieldSetSchema implements MessageSchema {
    public final UnknownFieldSetCodec unknownFieldsCodec;
    public final ExtensionRegistryLite extensionRegistry;
    public final MessageLite defaultInstance;

    public UnknownFieldSetSchema(UnknownFieldSetCodec unknownFieldSetCodec, ExtensionRegistryLite extensionRegistryLite, MessageLite messageLite) {
        this.unknownFieldsCodec = unknownFieldSetCodec;
        // getClass() rejects a null registry with a NullPointerException.
        extensionRegistryLite.getClass();
        this.extensionRegistry = extensionRegistryLite;
        this.defaultInstance = messageLite;
    }

    @Override
    public final void writeTo(Object obj, MultiTypeWrapper writer) {
        this.extensionRegistry.getClass();
        ListUtils.failUnsupported(obj);
        throw null;
    }

    @Override
    public final void readFrom(Object obj, CodedReader reader, ExtensionRegistry extensionRegistry) {
        this.unknownFieldsCodec.getClass();
        UnknownFieldSetCodec.validateType(obj);
        this.extensionRegistry.getClass();
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final boolean messagesEqual(GeneratedMessage first, GeneratedMessage second) {
        this.unknownFieldsCodec.getClass();
        // Two messages are equal here exactly when their unknown field sets are equal; no other
        // fields are compared.
        if (!first.unknownFields.equals(second.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashMessage(GeneratedMessage message) {
        this.unknownFieldsCodec.getClass();

        return message.unknownFields.hashCode();
    }

    @Override
    public final int getSerializedSize(GeneratedMessage message) {
        int size = 0;
        this.unknownFieldsCodec.getClass();
        UnknownFieldSet unknownFieldSet = message.unknownFields;
        int memoizedSerializedSize = unknownFieldSet.memoizedSize;
        // memoizedSize of -1 means not yet computed; any other value is returned directly.
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        // each unknown field is sized as a message set item
        int total = 0;
        // Each entry costs twice varintSize(1), plus varintSize(2), plus the varint size of its
        // field number, plus messageFieldSize(3, bytes) for its payload. The low three bits of a
        // tag are the wire type, so tag 24 gives field number 3.
        for (int index = 0; index < unknownFieldSet.count; index++) {
            int tag = unknownFieldSet.tags[index];
            int fieldNumber = tag >>> 3;
            ByteString byteString = (ByteString) unknownFieldSet.values[index];
            int itemTagsSize = CodedSizes.varintSize(1) * 2;
            int typeIdTagSize = CodedSizes.varintSize(2);
            int headerSize = typeIdTagSize + CodedSizes.varintSize(fieldNumber) + itemTagsSize;
            size = CodedSizes.messageFieldSize(3, byteString) + headerSize;
            total += size;
        }
        // The total is cached on the set, so later calls return it without walking the entries.
        unknownFieldSet.memoizedSize = total;
        return total;
    }

    @Override
    public final boolean isInitialized(Object obj) {
        this.extensionRegistry.getClass();
        ListUtils.failUnsupported(obj);
        throw null;
    }

    @Override
    public final void makeImmutable(Object obj) {
        this.unknownFieldsCodec.getClass();
        UnknownFieldSet unknownFieldSet = ((GeneratedMessage) obj).unknownFields;
        if (unknownFieldSet.mutable) {
            unknownFieldSet.mutable = false;
        }
        this.extensionRegistry.getClass();
        ListUtils.failUnsupported(obj);
        throw null;
    }

    @Override
    public final void mergeFrom(Object first, Object second) {
        // Merging is done entirely by SchemaUtil.mergeUnknown with this schema's codec.
        SchemaUtil.mergeUnknown(this.unknownFieldsCodec, first, second);
    }

    @Override
    public final GeneratedMessage newInstance() {
        MessageLite messageLite = this.defaultInstance;
        // A GeneratedMessage default instance produces a fresh mutable instance of the same
        // message type.
        if (messageLite instanceof GeneratedMessage) {
            return ((GeneratedMessage) messageLite).newMutableInstance();
        }
        GeneratedMessage message = (GeneratedMessage) messageLite;
        message.getClass();
        return ((GeneratedBuilder) message.invoke(MethodToInvoke.NEW_BUILDER)).build();
    }
}
