/*
 * Listener the host implements to hear survey outcomes and window events. Two events carry
 * SurveyData, two carry a message string, and the other eight carry no payload.
 */
package com.dallemex.zampliasdk.callback;

/**
 * Callback interface for Dallemex survey events.
 */
public interface DallemexCallbacks {

    void onZAMSurveyCompleted(SurveyData surveyInfo);

    void onZAMTerminated();

    void onZAMSecurityFailed();

    void onZAMQuotaFull();

    void onZAMSurveyNotAvailable();

    void onZAMUserRejectedSurvey();

    void onZAMUserOpenedSurvey(SurveyData surveyData);

    void onZAMInitializationFailed();

    void onZAMBackPress();

    void onZAMInternalServerError(String message);

    void onZAMWindowClosed();

    void onZAMCultureNotEnabled(String message);
}
