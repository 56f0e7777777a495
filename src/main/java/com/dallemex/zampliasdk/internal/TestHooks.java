package com.dallemex.zampliasdk.internal;

/**
 * Mutable timing values, so tests can change them.
 */
public final class TestHooks {

    /**
     * Default milliseconds before the result screen closes itself.
     */
    public static final long DEFAULT_RESULT_AUTO_CLOSE_MS = 3500;

    /**
     * Volatile, so a value set on a test thread is seen by the UI thread when it reads this.
     */
    public static volatile long resultAutoCloseMs = DEFAULT_RESULT_AUTO_CLOSE_MS;

    private TestHooks() {}
}
