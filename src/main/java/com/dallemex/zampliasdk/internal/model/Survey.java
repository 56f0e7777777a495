package com.dallemex.zampliasdk.internal.model;

import com.dallemex.zampliasdk.callback.SurveyData;

/**
 * Immutable survey entry parsed from the DalleMex survey endpoint.
 *
 * <p>When no reward is given, it is derived through a constructed {@link SurveyData} from
 * the CPI so point math stays out of UI code.
 */
public final class Survey {

    private final long surveyId;
    private final String name;
    private final int minutes;
    private final String cpi;
    private final String link;
    private final int reward;

    public Survey(long surveyId, String name, int minutes, String cpi, String link) {
        // The reward is derived from cpi through SurveyData; cpi may be null here when the
        // response had no CPI.
        this(surveyId, name, minutes, cpi, link, new SurveyData(String.valueOf(surveyId), cpi).getReward());
    }

    /**
     * @param reward reward points; any value below zero is stored as {@code -1}.
     */
    public Survey(long surveyId, String name, int minutes, String cpi, String link, int reward) {
        // Collapses every negative value to a single -1, so -5 and -1 are stored alike.
        if (reward < 0) {
            reward = -1;
        }
        this.reward = reward;

        this.surveyId = surveyId;
        // Never null, so getDisplayName() can trim without a check.
        this.name = name == null ? "" : name;
        // A negative minute count is stored as 0.
        this.minutes = Math.max(0, minutes);
        this.cpi = cpi;
        this.link = link;
    }

    public long getSurveyId() {
        return surveyId;
    }

    /**
     * Survey name suitable for display. Blank and all-digit values show as blank.
     */
    public String getDisplayName() {
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        // Names made only of digits show as blank: "12345" gives "", while " Survey 1 " gives
        // "Survey 1".
        for (int i = 0; i < trimmed.length(); i++) {
            if (!Character.isDigit(trimmed.charAt(i))) {
                return trimmed;
            }
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getCpi() {
        return cpi;
    }

    public String getLink() {
        return link;
    }

    public int getRewardPoints() {
        return reward;
    }

    /** Same survey with a different reward. */
    public Survey withReward(int newReward) {
        // The new reward goes through the same clamping, so a negative value becomes -1.
        return new Survey(surveyId, name, minutes, cpi, link, newReward);
    }

    /**
     * Constructs the client-facing {@link SurveyData} for this survey.
     *
     * <p>The Link is not included.
     */
    public SurveyData toSurveyData() {
        // Passes the stored reward through, -1 included.
        return new SurveyData(String.valueOf(surveyId), cpi, minutes, reward);
    }
}
