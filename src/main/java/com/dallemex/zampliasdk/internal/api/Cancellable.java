package com.dallemex.zampliasdk.internal.api;

/**
 * Handle to a network call started by {@link SurveyApi} that can be cancelled.
 *
 * <p>Cancelling guarantees the associated callback is not invoked afterwards (the
 * underlying HTTP connection is also aborted as soon as possible).
 */
public interface Cancellable {

    /** Cancels the call. Safe to call from any thread; idempotent. */
    void cancel();
}
