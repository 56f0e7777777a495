/*
 * Wraps the host's DallemexCallbacks and implements the same interface, so SDK code can call it in
 * place of the host listener. Each method captures its call as an Event. dispatch runs that Event
 * at once on the main thread, or otherwise posts it to the main looper, and deliver reads the
 * volatile target only when the Event runs. After release() nulls the target, new events and
 * events already posted are both dropped silently.
 */
package com.dallemex.zampliasdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.dallemex.zampliasdk.callback.SurveyData;
import com.dallemex.zampliasdk.callback.DallemexCallbacks;

/**
 * Marshals every callback onto the main thread and drops the host callbacks once released.
 */
public final class CallbackDispatcher implements DallemexCallbacks {

    /**
     * One captured callback call, applied to whichever target is current when it is delivered.
     */
    private interface Event { void deliverTo(DallemexCallbacks target); }

    /**
     * Bound to the main looper when the dispatcher is built, so posted events always run on the
     * main thread, whatever thread called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Marked volatile so the main thread's next deliver sees a release() made from a background
     * thread.
     */
    private volatile DallemexCallbacks target;

    public CallbackDispatcher(DallemexCallbacks target) {
        this.target = target;
    }

    /** Drops the reference to the host callbacks. Safe to call from any thread. */
    public void release() {
        this.target = null;
    }

    public boolean isReleased() {
        return target == null;
    }

    private void dispatch(Event event) {
        // On the main thread the call runs synchronously, in order with the caller's code; posting
        // would push it to a later loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Event event) {
        // Read once into a local, so a concurrent release() between the null check and the call
        // cannot turn into a NullPointerException.
        DallemexCallbacks t = target;
        if (t != null) event.deliverTo(t);
    }

    @Override public void onZAMSurveyCompleted(SurveyData surveyInfo) {
        // The argument is captured by the lambda at call time and is not read again at delivery.
        dispatch(c -> c.onZAMSurveyCompleted(surveyInfo));
    }
    @Override public void onZAMTerminated() {
        dispatch(DallemexCallbacks::onZAMTerminated);
    }
    @Override public void onZAMSecurityFailed() {
        dispatch(DallemexCallbacks::onZAMSecurityFailed);
    }
    @Override public void onZAMQuotaFull() {
        dispatch(DallemexCallbacks::onZAMQuotaFull);
    }
    @Override public void onZAMSurveyNotAvailable() {
        dispatch(DallemexCallbacks::onZAMSurveyNotAvailable);
    }
    @Override public void onZAMUserRejectedSurvey() {
        dispatch(DallemexCallbacks::onZAMUserRejectedSurvey);
    }
    @Override public void onZAMUserOpenedSurvey(SurveyData surveyData) {
        dispatch(c -> c.onZAMUserOpenedSurvey(surveyData));
    }
    @Override public void onZAMInitializationFailed() {
        dispatch(DallemexCallbacks::onZAMInitializationFailed);
    }
    @Override public void onZAMBackPress() {
        dispatch(DallemexCallbacks::onZAMBackPress);
    }
    @Override public void onZAMInternalServerError(String message) {
        dispatch(c -> c.onZAMInternalServerError(message));
    }
    @Override public void onZAMWindowClosed() {
        dispatch(DallemexCallbacks::onZAMWindowClosed);
    }
    @Override public void onZAMCultureNotEnabled(String message) {
        dispatch(c -> c.onZAMCultureNotEnabled(message));
    }
}
