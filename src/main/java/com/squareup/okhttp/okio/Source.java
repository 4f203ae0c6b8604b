package com.squareup.okhttp.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes. Use this interface to read data from wherever it's located: from the
 * network, storage, or a buffer in memory. Sources may be layered to transform supplied data, such
 * as to decompress, decrypt, or remove protocol framing.
 *
 * <p>Most applications shouldn't operate on a source directly, but rather on a {@link
 * BufferedSource} which is both more efficient and more convenient. Use {@link Okio#buffer(Source)}
 * to wrap any source with a buffer.
 *
 * <p>Sources are easy to test: just use a {@link Buffer} in your tests, and fill it with the data
 * your application is to read.
 *
 * <h3>Comparison with InputStream</h3> This interface is functionally equivalent to {@link
 * java.io.InputStream}.
 *
 * <p>{@code InputStream} requires multiple layers when consumed data is heterogeneous: a {@code
 * DataInputStream} for primitive values, a {@code BufferedInputStream} to improve efficiency, and
 * {@code InputStreamReader} for strings. This library uses {@code BufferedSource} for all of the
 * above.
 *
 * <p>Source avoids the impossible-to-implement {@link java.io.InputStream#available} method. Instead
 * callers specify how many bytes they {@link
 * BufferedSource#require require}.
 *
 * <p>Source omits the unsafe-to-compose {@link java.io.InputStream#mark mark and reset} state that's
 * tracked by {@code InputStream}; instead, callers just buffer what they need.
 *
 * <p>When implementing a source, you don't need to worry about the {@link java.io.InputStream#read
 * single-byte read} method that is awkward to implement efficiently and returns one of 256 possible
 * values.
 *
 * <p>And source has a stronger {@code skip} method: {@link
 * BufferedSource#skip} won't return prematurely.
 */
public interface Source extends Closeable {
  /**
   * Removes at least 1, and up to {@code byteCount} bytes from this and appends them to {@code
   * sink}. Returns the number of bytes read, or -1 if this source is exhausted.
   */
  long read(Buffer sink, long byteCount) throws IOException;

  /** Returns the timeout for this source. */
  Timeout timeout();

  /**
   * Closes this source and releases the resources held by this source. It is an error to read a
   * closed source. It is safe to close a source more than once.
   */
  @Override void close() throws IOException;
}
