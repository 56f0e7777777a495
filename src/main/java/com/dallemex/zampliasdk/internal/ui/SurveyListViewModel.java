package com.dallemex.zampliasdk.internal.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.dallemex.zampliasdk.RewardCalculator;
import com.dallemex.zampliasdk.callback.SurveyData;
import com.dallemex.zampliasdk.internal.Session;
import com.dallemex.zampliasdk.internal.SurveyResult;
import com.dallemex.zampliasdk.internal.SurveySource;
import com.dallemex.zampliasdk.internal.ZLog;
import com.dallemex.zampliasdk.internal.api.Cancellable;
import com.dallemex.zampliasdk.internal.api.SurveysResponse;
import com.dallemex.zampliasdk.internal.model.Survey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list screen's state, held across configuration changes. The in-flight request is a
 * cancellable handle that is cancelled when the ViewModel is cleared.
 */
public final class SurveyListViewModel extends ViewModel {

    /** What the single list container is showing. */
    public enum Screen {
        LOADING, LIST, EMPTY, ERROR, OFFLINE, UNAVAILABLE, RESULT
    }

    /** Notified whenever anything the container renders may have changed. */
    public interface Observer {
        void onStateChanged();
    }

    private Session session;
    private SurveySource source;
    private Observer observer;

    private Screen screen = Screen.LOADING;
    private List<Survey> surveys = Collections.emptyList();
    private boolean refreshing;
    private Cancellable inFlight;

    private Survey currentSurvey;
    private SurveyResult lastResult;
    private Survey lastResultSurvey;
    private long resultShownAtMs;

    /** Whether {@link #start} has been given a session. */
    public boolean hasSession() {
        return session != null;
    }

    /** The active session; throws if none has been started. */
    public Session session() {
        if (session == null) {
            throw new IllegalStateException("No session");
        }
        return session;
    }

    /**
     * A second call is ignored once a session is set, so a recreated screen neither replaces the
     * session nor reloads.
     */
    public void start(Session session, Context appContext) {
        if (this.session != null) {
            return;
        }
        this.session = session;
        this.source = session.createSource(appContext);
        load();
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public Screen screen() {
        return screen;
    }

    public List<Survey> surveys() {
        return surveys;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return inFlight != null;
    }

    public SurveyResult lastResult() {
        return lastResult;
    }

    public Survey lastResultSurvey() {
        return lastResultSurvey;
    }

    public long resultShownAtMs() {
        return resultShownAtMs;
    }

    /** Whether the survey source is a mock. */
    public boolean isMock() {
        return source != null && source.isMock();
    }

    /** (Re)loads the offers. From {@link Screen#LIST} this is an in-place refresh instead. */
    public void load() {
        // This does nothing before start() and after onCleared(), which nulls both fields.
        if (source == null || session == null) {
            return;
        }
        // At most one request is held in inFlight; the previous one is cancelled before the next
        // starts.
        cancelInFlight();
        // From LIST the current rows stay visible with a refresh flag; every other screen switches
        // to LOADING.
        if (screen == Screen.LIST) {
            refreshing = true;
        } else {
            screen = Screen.LOADING;
        }
        // Every source delivers asynchronously, so the request is held before the screen renders
        // and the render already sees it in flight.
        inFlight = source.loadSurveys(this::onLoaded);
        notifyObserver();
    }

    private void onLoaded(SurveysResponse response) {
        // inFlight and refreshing are cleared before the session check, so isLoading() reads false
        // even when the response arrives after clearing.
        inFlight = null;
        refreshing = false;
        if (session == null) {
            return; // cleared while the request was in flight
        }
        ZLog.d("Surveys loaded: " + response.status + ", count " + response.surveys.size());
        switch (response.status) {
            case SUCCESS:
                surveys = applyRewardRule(response.surveys);
                // A successful load with zero offers shows EMPTY, never an empty LIST.
                screen = surveys.isEmpty() ? Screen.EMPTY : Screen.LIST;
                break;
            case NOT_AVAILABLE:
                surveys = Collections.emptyList();
                screen = Screen.UNAVAILABLE;
                session.callbacks.onZAMCultureNotEnabled(response.message);
                break;
            case OFFLINE:
                surveys = Collections.emptyList();
                screen = Screen.OFFLINE;
                // OFFLINE reports through the same host callback as a generic error but gets its
                // own screen.
                session.callbacks.onZAMInternalServerError(response.message);
                break;
            default:
                surveys = Collections.emptyList();
                screen = Screen.ERROR;
                session.callbacks.onZAMInternalServerError(response.message);
                break;
        }
        notifyObserver();
    }

    /** Tapping a list item: remembers it as the current survey and tells the host. */
    public void openSurvey(Survey survey) {
        currentSurvey = survey;
        if (session != null) {
            session.callbacks.onZAMUserOpenedSurvey(toSurveyData(survey));
        }
    }

    public Survey currentSurvey() {
        return currentSurvey;
    }

    /**
     * The survey's host has returned its verdict. Fires the matching host callback. A dismissed
     * survey stays on the list; every other outcome takes over the container with a result screen.
     *
     * @return true when the container should show its result screen.
     */
    public boolean finishSurvey(SurveyResult result) {
        // The current survey is taken and cleared first, so each verdict consumes it once, even
        // when the session is gone.
        Survey survey = currentSurvey;
        currentSurvey = null;
        if (session == null) {
            return false;
        }
        switch (result) {
            case COMPLETE:
                // COMPLETE with no current survey still shows the result screen but fires no
                // completed callback.
                if (survey != null) {
                    session.callbacks.onZAMSurveyCompleted(toSurveyData(survey));
                }
                break;
            case TERMINATE:
                session.callbacks.onZAMTerminated();
                break;
            case QUOTA_FULL:
                session.callbacks.onZAMQuotaFull();
                break;
            case SECURITY:
                session.callbacks.onZAMSecurityFailed();
                break;
            default:
                // Any other result is treated as a dismissal: it is tracked as abandoned, the host
                // is told, lastResult keeps its old value and the list stays.
                if (survey != null && source != null) {
                    source.trackAbandoned(survey);
                }
                session.callbacks.onZAMUserRejectedSurvey();
                return false;
        }
        lastResult = result;
        // This may be null when no survey was current.
        lastResultSurvey = survey;
        return true;
    }

    /** Shows the result screen, recording {@code nowMs} as the time it was shown. */
    public void showResult(long nowMs) {
        // Any pending load is cancelled and the refresh flag dropped before RESULT takes over the
        // container.
        cancelInFlight();
        refreshing = false;
        screen = Screen.RESULT;
        resultShownAtMs = nowMs;
        notifyObserver();
    }

    private static SurveyData toSurveyData(Survey survey) {
        return survey.toSurveyData();
    }

    /**
     * Applies the host's reward rule to every offer. If the rule throws, the survey's default
     * amount stands and that is logged.
     */
    private List<Survey> applyRewardRule(List<Survey> loaded) {
        if (session == null) {
            return loaded;
        }
        RewardCalculator rule = session.config.getRewardCalculator();
        List<Survey> result = new ArrayList<>(loaded.size());
        for (Survey survey : loaded) {
            int reward;
            try {
                // Only a RuntimeException is caught and it affects only that survey; an Error
                // still propagates.
                reward = rule.rewardFor(survey.toSurveyData());
            } catch (RuntimeException e) {
                ZLog.w("The reward calculator threw " + e.getClass().getSimpleName()
                        + "; using the default amount for that survey");
                reward = survey.getRewardPoints();
            }
            result.add(survey.withReward(reward));
        }
        // The list is read-only because surveys() hands it out directly.
        return Collections.unmodifiableList(result);
    }

    private void cancelInFlight() {
        if (inFlight != null) {
            inFlight.cancel();
            inFlight = null;
        }
    }

    private void notifyObserver() {
        if (observer != null) {
            observer.onStateChanged();
        }
    }

    @Override
    public void onCleared() {
        // The observer is dropped so nothing calls back into a destroyed screen. The session is
        // released once and nulled, which makes load(), finishSurvey() and late responses no-ops.
        cancelInFlight();
        observer = null;
        if (session != null) {
            session.release();
            session = null;
        }
        source = null;
    }
}
