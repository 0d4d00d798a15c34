/*
 * Serializer for a collection type that avoids boxing: it writes the whole value as one structure
 * through writeContent and builds results through typed ElementBuffer builders. The parent's
 * iterator and per-element insert hooks throw, so subclasses must supply writeContent and empty
 * and append through the buffer instead.
 */
package unnamed;

import java.util.Iterator;

public abstract class BaseParcelable extends RepeatedFieldWriter {
    public final EncoderConfig descriptor;

    public BaseParcelable(SchemaHolder delegate) {
        super(delegate);
        // The descriptor wraps the element serializer's descriptor and is used both as this
        // serializer's descriptor and to open and close the written structure.
        descriptor = new EncoderConfig(delegate.getDescriptor());
    }

    @Override
    public final Object deserialize(ElementHolder input) {

        return this.merge(input);
    }

    @Override
    public final void serialize(WriterContext output, Object value) {

        // The size is taken before the structure is opened so writeContent is told how many
        // elements to emit.
        int size = this.collectionSize(value);
        WriterContext composite = output.beginStructure(this.descriptor);
        this.writeContent(composite, value, size);
        composite.endStructure(this.descriptor);
    }

    @Override
    public final SerialElement getDescriptor() {

        return this.descriptor;
    }

    @Override
    public final Object builder() {

        // A new builder starts from the subclass's empty value, converted by toBuilder.
        return (ElementBuffer) this.toBuilder(this.empty());
    }

    @Override
    public final int builderSize(Object builder) {

        ElementBuffer buffer = (ElementBuffer) builder;
        return buffer.getPosition();
    }

    @Override
    public final Iterator collectionIterator(Object collection) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use writeContents instead");
    }

    @Override
    public final Object toResult(Object builder) {

        ElementBuffer buffer = (ElementBuffer) builder;
        return buffer.build();
    }

    @Override
    public final void insert(int index, Object builder, Object element) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use Builder.append instead");
    }

    public abstract void writeContent(WriterContext writer, Object value, int size);

    public abstract Object empty();
}
