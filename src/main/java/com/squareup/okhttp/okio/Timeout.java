package com.squareup.okhttp.okio;

/**
 * A policy on how much time to spend on a task before giving up, returned by
 * {@link Sink#timeout} and {@link Source#timeout}.
 */
public class Timeout {
}
