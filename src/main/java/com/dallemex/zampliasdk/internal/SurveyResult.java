package com.dallemex.zampliasdk.internal;

/**
 * The outcome of one survey.
 */
public enum SurveyResult {
    COMPLETE,
    TERMINATE,
    QUOTA_FULL,
    SECURITY,
    /**
     * SurveyResultParser never produces this value; it returns only NONE or the four status words.
     */
    ABANDONED,
    /** No recognised terminal status. */
    NONE
}
