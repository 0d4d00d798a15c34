/*
 * Writes values to a checksum sink, reads them back from a file and supplies a default value.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;

public interface ValueSerializer {
	void write(Object value, ChecksumSink dos) throws IOException;

	Object read(FileInputStream reader) throws CorruptDataException;

	Object getDefaultValue();
}
