package com.dallemex.zampliasdk.internal.api;

import com.dallemex.zampliasdk.internal.model.Survey;

import java.util.Collections;
import java.util.List;

/**
 * Immutable result of a call to the DalleMex surveys endpoint.
 *
 * <p>Only {@link #isSuccess()} results contain parsed {@link Survey} objects. Non-success
 * statuses carry a {@link #message} describing the failure.
 */
public final class SurveysResponse {

    /** High-level outcome of a surveys fetch. */
    public enum Status {
        /** HTTP 200 and a parseable survey list. */
        SUCCESS,
        /** HTTP 200 but {@code result.success} is false — no surveys available. */
        NOT_AVAILABLE,
        /** HTTP 200 but the wrapper {@code success} field is false (request not accepted). */
        REJECTED,
        /** Non-200 HTTP status (message: {@code "Error Code : <code>"}). */
        HTTP_ERROR,
        /** Generic network/transport failure other than timeout. */
        NETWORK_ERROR,
        /** Connect/read timed out. */
        TIMEOUT,
        /** The body could not be parsed into the expected shape. */
        MALFORMED,
        /** No network connectivity. */
        OFFLINE
    }

    public final Status status;

    /** Parsed surveys for {@link Status#SUCCESS}; empty list otherwise. */
    public final List<Survey> surveys;

    /** Human-readable reason for non-success statuses; {@code null} on success. */
    public final String message;

    private SurveysResponse(Status status, List<Survey> surveys, String message) {
        this.status = status;
        this.surveys = surveys;
        this.message = message;
    }

    /**
     * Wraps the list as a read-only view; the caller must not change the list afterwards.
     */
    public static SurveysResponse success(List<Survey> surveys) {
        return new SurveysResponse(Status.SUCCESS, Collections.unmodifiableList(surveys),
                null);
    }

    public static SurveysResponse failure(Status status, String message) {
        // Failures always carry an empty list, never null. The message is whatever the caller
        // passes, null included.
        return new SurveysResponse(status, Collections.<Survey>emptyList(), message);
    }

    /** Convenience: {@code status == SUCCESS}. */
    public boolean isSuccess() {
        // Every non-SUCCESS status, NOT_AVAILABLE included, counts as a failure here.
        return status == Status.SUCCESS;
    }
}
