package com.squareup.okhttp.okio;

/**
 * A segment of a buffer: SIZE bytes of data, of which the bytes from pos up to limit are
 * readable. Segments of a buffer form a circular doubly-linked list through next and prev;
 * segments in the pool are linked through next only.
 */
final class Segment {
  /** The size of all segments in bytes. */
  static final int SIZE = 2048;

  final byte[] data;

  /** The next byte of application data to read in this segment. */
  int pos;

  /** The first byte of available data ready to be written to. */
  int limit;

  /** Next segment in a linked or circularly-linked list. */
  Segment next;

  /** Previous segment in a circularly-linked list. */
  Segment prev;

  Segment() {
    this.data = new byte[SIZE];
  }
}
