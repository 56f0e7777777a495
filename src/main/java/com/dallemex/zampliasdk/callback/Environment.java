package com.dallemex.zampliasdk.callback;

/** The panel environment the SDK talks to. */
public enum Environment {
    /** Sandbox panels, for integration testing. */
    TEST,

    /** Live panels. */
    PRODUCTION,

    /**
     * Fully offline: serves a built-in sample survey list and makes no network calls.
     */
    MOCK
}
