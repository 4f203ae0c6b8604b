/*
 * Checks the shared segment pool: take gives an unlinked segment with zeroed bounds, recycle
 * returns segments last in first out, linked segments are refused, and byteCount stops at
 * MAX_SIZE. All tests share one INSTANCE, so the @Before drain resets it.
 */
package com.squareup.okhttp.okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class SegmentPoolTest {

  private final SegmentPool pool = SegmentPool.INSTANCE;

  @Before
  public void emptyPool() {
    // Drains by byteCount because the singleton can still hold segments left by earlier tests.
    while (pool.byteCount > 0) {
      pool.take();
    }
  }

  @Test
  public void takeFromEmptyPoolMakesNewSegment() {
    Segment segment = pool.take();
    assertEquals(Segment.SIZE, segment.data.length);
    assertNull(segment.next);
    assertEquals(0, pool.byteCount);
  }

  @Test
  public void recycledSegmentIsResetAndTakenBackLastInFirstOut() {
    Segment first = new Segment();
    Segment second = new Segment();
    // Non-zero bounds show that a pooled segment comes back reset.
    second.pos = 10;
    second.limit = 100;
    pool.recycle(first);
    pool.recycle(second);
    assertEquals(2 * 2048L, pool.byteCount);

    Segment taken = pool.take();
    assertSame(second, taken);
    assertEquals(0, taken.pos);
    assertEquals(0, taken.limit);
    assertNull(taken.next);
    assertEquals(2048L, pool.byteCount);
    assertSame(first, pool.take());
    assertEquals(0, pool.byteCount);
  }

  @Test
  public void linkedSegmentIsRejected() {
    Segment linked = new Segment();
    linked.next = new Segment();
    try {
      pool.recycle(linked);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Clears next so the second refusal is due to prev alone.
    linked.next = null;
    linked.prev = new Segment();
    try {
      pool.recycle(linked);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertEquals(0, pool.byteCount);
  }

  @Test
  public void poolKeepsAtMost64KiB() {
    // 32 segments of 2048 bytes fill the pool exactly, so the extra one must be dropped.
    for (int i = 0; i < 32; i++) {
      pool.recycle(new Segment());
    }
    assertEquals(SegmentPool.MAX_SIZE, pool.byteCount);
    Segment extra = new Segment();
    pool.recycle(extra);
    assertEquals(SegmentPool.MAX_SIZE, pool.byteCount);
    for (int i = 0; i < 32; i++) {
      assertNotSame(extra, pool.take());
    }
    assertEquals(0, pool.byteCount);
  }
}
