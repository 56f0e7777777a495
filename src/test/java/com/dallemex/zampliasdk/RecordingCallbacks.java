/*
 * Test double for the SDK's callback interface. Each callback adds a readable entry to one list,
 * so tests can assert the exact order of events the SDK fired. The two callbacks that carry
 * SurveyData also keep that object for later field checks.
 */
package com.dallemex.zampliasdk;

import com.dallemex.zampliasdk.callback.DallemexCallbacks;
import com.dallemex.zampliasdk.callback.SurveyData;

import java.util.ArrayList;
import java.util.List;

/** Records each SDK callback as "name" or "name(argument)", in order. */
public final class RecordingCallbacks implements DallemexCallbacks {

    /**
     * Entries put the survey id or message in parentheses, for example
     * onZAMSurveyCompleted(900001). Tests that run several flows on one instance clear this list
     * between them.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Holds the last SurveyData passed to onZAMSurveyCompleted. It is null until then, and each
     * later completion overwrites it.
     */
    public SurveyData completed;
    public SurveyData opened;

    @Override public void onZAMSurveyCompleted(SurveyData surveyInfo) {
        completed = surveyInfo;
        // surveyInfo is dereferenced here, after completed is set, so a null argument throws and
        // records no event.
        events.add("onZAMSurveyCompleted(" + surveyInfo.getSurveyId() + ")");
    }
    @Override public void onZAMTerminated() { events.add("onZAMTerminated"); }
    @Override public void onZAMSecurityFailed() { events.add("onZAMSecurityFailed"); }
    @Override public void onZAMQuotaFull() { events.add("onZAMQuotaFull"); }
    @Override public void onZAMSurveyNotAvailable() { events.add("onZAMSurveyNotAvailable"); }
    @Override public void onZAMUserRejectedSurvey() { events.add("onZAMUserRejectedSurvey"); }
    @Override public void onZAMUserOpenedSurvey(SurveyData surveyData) {
        opened = surveyData;
        events.add("onZAMUserOpenedSurvey(" + surveyData.getSurveyId() + ")");
    }
    @Override public void onZAMInitializationFailed() { events.add("onZAMInitializationFailed"); }
    @Override public void onZAMBackPress() { events.add("onZAMBackPress"); }
    @Override public void onZAMInternalServerError(String message) {
        events.add("onZAMInternalServerError(" + message + ")");
    }
    @Override public void onZAMWindowClosed() { events.add("onZAMWindowClosed"); }
    @Override public void onZAMCultureNotEnabled(String message) {
        events.add("onZAMCultureNotEnabled(" + message + ")");
    }
}
