/*
 * Wraps a serializer so that null values can be written and read, describing itself with a
 * nullable form of the delegate's descriptor.
 */
package unnamed;

import java.util.Objects;

public final class NullSafeTypeAdapter implements KSerializer {
	public final KSerializer delegate;
	public final NullableDescriptor descriptor;

	public NullSafeTypeAdapter(final KSerializer delegate) {
		this.delegate = delegate;
		this.descriptor = new NullableDescriptor(delegate.getDescriptor());
	}

	@Override
	public final void serialize(final Encoder3 encoder, final Object value) {
		// A non-null value is written as a not-null mark followed by the delegate's encoding; a
		// null value writes only a null marker.
		if (value != null) {
			encoder.encodeNotNullMark();
			encoder.encodeSerializableValue(this.delegate, value);
		} else
			encoder.encodeNull();
	}

	@Override
	public final Object deserialize(final Decoder decoder) {
		// Mirrors serialize: the delegate reads a value only after a not-null mark, and null is
		// returned otherwise.
		if (decoder.decodeNotNullMark())
			return decoder.decodeSerializableValue(this.delegate);
		return null;
	}

	@Override
	public final Descriptor getDescriptor() {
		return this.descriptor;
	}

	@Override
	public final boolean equals(final Object obj) {
		return this == obj || (obj != null && this.getClass() == obj.getClass()
				&& Objects.equals(this.delegate, ((NullSafeTypeAdapter) obj).delegate));
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(delegate);
	}
}
