package com.squareup.okhttp.okio;

/**
 * A collection of bytes in memory, the unit that {@link Sink#write} and {@link Source#read}
 * move data in.
 */
public final class Buffer {
}
