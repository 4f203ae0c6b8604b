package com.squareup.okhttp.okio;

/** A collection of unused segments, necessary to avoid GC churn and zero-fill. */
final class SegmentPool {
  private SegmentPool() {
  }

  /** The maximum number of bytes to pool. */
  // TODO: what's a good value here?
  static final long MAX_SIZE = 64 * 1024; // 64 KiB.

  static final SegmentPool INSTANCE = new SegmentPool();

  /** Singly-linked list of segments. */
  private Segment next;

  /** Total bytes in this pool. */
  long byteCount;

  /**
   * Pops the head of the list under the lock; each pooled segment is counted as 2048 bytes, so
   * byteCount drops by that amount.
   */
  Segment take() {
    synchronized (this) {
      if (next != null) {
        Segment result = next;
        next = result.next;
        result.next = null;
        byteCount -= 2048L; // Bytes per segment.
        return result;
      }
    }
    return new Segment(); // Pool is empty. Don't zero-fill while holding a lock.
  }

  void recycle(Segment segment) {
    // Only detached segments may be pooled, since next is reused as the pool's link.
    if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();

    synchronized (this) {
      // At most 32 segments are held: 64 KiB divided by 2048 bytes each. Segments beyond that are
      // dropped.
      if (byteCount + 2048L > MAX_SIZE) return; // Pool is full.
      byteCount += 2048L;
      segment.next = next;
      segment.limit = 0;
      segment.pos = 0;
      next = segment;
    }
  }
}
