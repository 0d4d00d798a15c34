/*
 * Discards byteCount pending bytes of a stream from the source buffer, sends a CANCEL reset for
 * the stream id on the connection's writer, and drops the stream from the connection's stream
 * table.
 */
package unnamed;

import java.io.IOException;

public final class CancelStreamTask extends NamedRunnable {
  public final Connection connection;
  public final int streamId;
  public final Buffer2 source;
  public final int byteCount;

  public CancelStreamTask(
      String name, Connection connection, int streamId, Buffer2 source, int byteCount, boolean inFinished) {
    super(name, true);
    this.connection = connection;
    this.streamId = streamId;
    this.source = source;
    this.byteCount = byteCount;
  }

  @Override public final long runOnce() {
    // Discard the pending bytes, then cancel the stream.
    try {
      // An IOException from skip or sendRst also skips the removal, and it is swallowed. The
      // method returns -1 in every case.
      source.skip(byteCount);
      connection.writer.sendRst(streamId, ErrorType.CANCEL);
      synchronized (connection) {
        connection.streams.remove(streamId);
      }
    } catch (IOException ignored) {
    }
    return -1;
  }
}
