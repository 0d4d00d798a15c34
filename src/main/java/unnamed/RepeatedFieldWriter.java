/*
 * Field handler for a repeated field: writeTo emits the items as one nested message holding an
 * indexed element per item, and readInto reads one element at a given index and hands it to the
 * subclass through writeEntry.
 */
package unnamed;

import java.util.Iterator;

public abstract class RepeatedFieldWriter extends FieldHandler {
    public RepeatedFieldWriter(MessageSchema schema) {
        this.schema = schema;
    }

    @Override
    public void writeTo(MessageWriter messageWriter, Object obj) {
        int count = countOf(obj);
        SerialElement descriptor = getDescriptor();
        MessageWriter nested = messageWriter.beginMessage(descriptor);
        Iterator iterator = iteratorOf(obj);
        // Exactly countOf items are taken, so the iterator must yield at least that many, or next
        // throws.
        for (int i = 0; i < count; i++) {
            SerialElement elementDescriptor = getDescriptor();
            nested.writeElement(elementDescriptor, i, schema, iterator.next());
        }

        nested.endMessage(descriptor);
    }

    @Override
    public void readInto(MessageReader messageReader, int index, Object obj) {
        writeEntry(index, obj, messageReader.readField(getDescriptor(), index, this.schema, null));
    }

    public abstract void writeEntry(int i, Object obj, Object obj2);

    public final MessageSchema schema;
}
