package com.dallemex.zampliasdk.internal;

import com.dallemex.zampliasdk.internal.api.Cancellable;
import com.dallemex.zampliasdk.internal.api.SurveyApi;
import com.dallemex.zampliasdk.internal.model.Survey;

/**
 * Where surveys come from: the network or {@link MockSurveySource}.
 */
public interface SurveySource {

    /**
     * Callers keep the returned Cancellable to stop a response that has not yet been delivered.
     */
    Cancellable loadSurveys(SurveyApi.Callback callback);

    void trackAbandoned(Survey survey);

    boolean isMock();
}
